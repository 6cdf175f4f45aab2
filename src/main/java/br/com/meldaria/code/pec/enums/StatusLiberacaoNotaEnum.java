/*
 * Three release statuses, each with a one-letter code and a label, plus a lookup from code to
 * constant.
 */
package br.com.meldaria.code.pec.enums;

public enum StatusLiberacaoNotaEnum {
    PENDENTE("P", "Pendente"),
    APROVADO("A", "Aprovado"),
    NEGADO("N", "Negado");

    private String sigla;
    private String descricao;

    StatusLiberacaoNotaEnum(String sigla, String descricao) {
        this.sigla = sigla;
        this.descricao = descricao;
    }

    /**
     * PENDENTE is the fallback, so "P", null or an unknown code all return it.
     */
    public static StatusLiberacaoNotaEnum getStatusBySigla(String sigla) {
        if (APROVADO.getSigla().equals(sigla)) {
            return APROVADO;
        } else if (NEGADO.getSigla().equals(sigla)) {
            return NEGADO;
        }
        return PENDENTE;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getSigla() {
        return sigla;
    }
}
