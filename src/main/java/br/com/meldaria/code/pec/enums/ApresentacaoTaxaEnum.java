/*
 * Lists the ways a fee can be presented, each with a one-letter code.
 */
package br.com.meldaria.code.pec.enums;

public enum ApresentacaoTaxaEnum {
    INCLUIR_PRECO_PRODUTO("I"),
    DESTACAR("O");
    String sigla;

    ApresentacaoTaxaEnum(String sigla) {
        this.sigla = sigla;
    }

    /**
     * Only "I" gives INCLUIR_PRECO_PRODUTO; any other code, null included, falls back to DESTACAR.
     */
    public static ApresentacaoTaxaEnum getTipoBySigla(String sigla) {
        if (INCLUIR_PRECO_PRODUTO.getSigla().equals(sigla)) {
            return INCLUIR_PRECO_PRODUTO;
        }

        return DESTACAR;
    }

    public String getSigla() {
        return sigla;
    }
}
