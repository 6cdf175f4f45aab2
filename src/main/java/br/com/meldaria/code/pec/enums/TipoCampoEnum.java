/*
 * Maps one-letter field-type codes to constants with readable labels. getTipoCampoEnumSigla goes
 * from a code back to its constant.
 */
package br.com.meldaria.code.pec.enums;

public enum TipoCampoEnum {
    BINARIO("B", "Conteúdo Binário"),
    TEXTO_LONGO("C", "Texto Longo (CLOB)"),
    DATA("D", "Data"),
    DECIMAL("F", "Número Decimal"),
    DATA_HORA("H", "Data e HORA"),
    INTEIRO("I", "Número Inteiro"),
    TEXTO("S", "Texto"),
    HORA("T", "HORA");

    private String sigla;
    private String descricao;

    TipoCampoEnum(String sigla, String descricao) {
        this.sigla = sigla;
        this.descricao = descricao;
    }

    public String getSigla() {
        return sigla;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Tests every code except TEXTO's in turn, using the constant's code as the receiver so null
     * is accepted. "S", null and any unmatched code, such as a lowercase "d", all fall through to
     * TEXTO.
     */
    public static TipoCampoEnum getTipoCampoEnumSigla(String sigla){
        if (BINARIO.getSigla().equals(sigla)){
            return BINARIO;
        }else if (TEXTO_LONGO.getSigla().equals(sigla)){
            return TEXTO_LONGO;
        }else  if (DATA.getSigla().equals(sigla)){
            return DATA;
        }else if (DECIMAL.getSigla().equals(sigla)){
            return DECIMAL;
        }else  if (DATA_HORA.getSigla().equals(sigla)){
            return DATA_HORA;
        }else if (INTEIRO.getSigla().equals(sigla)){
            return INTEIRO;
        }else if (HORA.getSigla().equals(sigla)){
            return HORA;
        }

        return TEXTO;
    }
}
