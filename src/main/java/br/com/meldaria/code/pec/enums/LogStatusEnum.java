package br.com.meldaria.code.pec.enums;

/**
 * Situação de um log de transação ou de login
 */
public enum LogStatusEnum {
    /**
     * The sigla is the one-letter code kept for the status.
     */
    INICIADO("I"),
    FINALIZADO("F"),
    ERRO("E");

    String sigla;

    LogStatusEnum(String sigla) {
        this.sigla = sigla;
    }

    public String getSigla() {
        return sigla;
    }
}
