package br.com.meldaria.code.pec.extensions;

/**
 * Classe de utilidades interessantes para trabalhar com
 * planilhas dinâmicas.
 */
public class PecUtils {

    /**
     * Utilizar este método para projetar o valor (em número de linha)
     * logo após o ultimo resultado que será exibido na página requisitada.
     *
     * Exemplo (size = 5):
     *      Página 0: [1,2,3,4,5] -> função retorna: 6
     *      Página 1: [6,7,8,9,10] -> função retorna: 11
     *
     * Caso seja necessário saber o número da página, pode-se
     * obtê-lo passando o método responseObject.getPage() como parâmetro,
     * sendo responseObject uma instância de PecPageResponse.
     */
    public static int getPageRowMax(int page, int size) {
        // Turns the zero-based page into a one-based count; the ternary gives the same result as
        // page + 1 for 0 as well.
        page = page == 0 ? 1 : page+1;
        // Returns one past the page's last row, for an exclusive upper bound such as ROWNUM <
        // value. Example: page 2, size 5 gives 3 * 5 + 1 = 16, covering rows 11 to 15.
        return page * size + 1;
    }

    /**
     * Utilizar este método para projetar o valor (em número de linha)
     * do primeiro resultado que será exibido na página requisitada.
     *
     * Exemplo (size = 5):
     *      Página 0: [1,2,3,4,5] -> função retorna: 1
     *      Página 1: [6,7,8,9,10] -> função retorna: 6
     *
     * Caso seja necessário saber o número da página, pode-se
     * obtê-lo passando o método responseObject.getPage() como parâmetro,
     * sendo responseObject uma instância de PecPageResponse.
     */
    public static int getPageRowMin(int page, int size) {
        page = page == 0 ? 1 : page+1;
        // First row of the page, one-based and inclusive. Example: page 2, size 5 gives 2 * 5 + 1
        // = 11.
        return (page-1) * size + 1;
    }



}
