/*
 * Names the kinds of log entry, each with a short code and a label. The constants carry data only,
 * with no lookup from code back to constant.
 */
package br.com.meldaria.code.pec.enums;

public enum  LogTipoEnum {
    LOGIN("L", "Login"),
    PEDIDO("PP", "Pedido"),
    PEDIDO_DETALHE("PD", "Detalhe Pedido"),
    PEDIDO_CALCULO("PC", "Cálculo do pedido"),
    FINANCEIRO_BOLETO("FB", "Boleto"),
    FINANCEIRO_NOTA("FN", "Nota"),
    CHAMADO("CC", "Chamado"),
    ORDEM_SERVICO("OS", "Ordem de serviço"),
    FINANCEIRO_REL("FR", "Relatório Financeiro"),
    PEDIDO_REL("PR", "Relatório Pedido");
    /**
     * Each code is one or two letters and distinct across constants.
     */
    String sigla;
    String descricao;


    LogTipoEnum(String sigla, String descricao) {
        this.sigla = sigla;
        this.descricao = descricao;
    }


    public String getSigla() {
        return sigla;
    }

    public String getDescricao() {
        return descricao;
    }
}
