/*
 * Two ticket statuses, each with a one-letter code and a label, plus a lookup from code to
 * constant.
 */
package br.com.meldaria.code.pec.enums;

public enum StatusChamadoEnum {
    EM_ABERTO("A", "Em aberto"),
    CONCLUIDO("C", "Concluído");

    private String sigla;
    private String descricao;

    StatusChamadoEnum(String sigla, String descricao) {
        this.sigla = sigla;
        this.descricao = descricao;
    }

    /**
     * "C" gives CONCLUIDO; "A", null and any unknown code all give EM_ABERTO.
     */
    public static StatusChamadoEnum getStatusBySigla(String sigla) {
        if (EM_ABERTO.getSigla().equals(sigla)) {
            return EM_ABERTO;
        } else if (CONCLUIDO.getSigla().equals(sigla)) {
            return CONCLUIDO;
        }
        return EM_ABERTO;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getSigla() {
        return sigla;
    }
}
