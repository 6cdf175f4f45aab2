/*
 * Pairs each stock control type with a one-letter code. getBySigla turns a stored code back into a
 * constant and treats anything unmatched as no control.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.products.enums;

public enum StockControlTypeEnum {
    GRADE("G"),
    LOTE("L"),
    VALIDADE("V"),
    PARCEIRO("P"),
    LIVRE("I"),
    LISTA("S"),
    SERIE("E"),
    SEM_CONTROLE("N");

    private String sigla;

    private StockControlTypeEnum(String sigla) {
        this.sigla = sigla;
    }

    /**
     * Each comparison runs from the constant's code to the argument, so a null code matches
     * nothing. A null, like an unlisted letter such as "X", yields SEM_CONTROLE.
     */
    public static StockControlTypeEnum getBySigla(String sigla) {
        if (GRADE.getSigla().equals(sigla)) return GRADE;
        else if (LOTE.getSigla().equals(sigla)) return LOTE;
        else if (VALIDADE.getSigla().equals(sigla)) return VALIDADE;
        else if (PARCEIRO.getSigla().equals(sigla)) return PARCEIRO;
        else if (LIVRE.getSigla().equals(sigla)) return LIVRE;
        else if (LISTA.getSigla().equals(sigla)) return LISTA;
        else if (SERIE.getSigla().equals(sigla)) return SERIE;
        return SEM_CONTROLE;
    }

    public String getSigla() {
        return sigla;
    }
}
