/*
 * Filter kinds with no stored codes; getBySigla holds the only mapping.
 */
package br.com.meldaria.code.pec.enums;

public enum TipoFiltroEnum {
    CHECKBOX,
    INPUT,
    RANGE,
    OPTIONS;

    /**
     * "C" gives CHECKBOX, "P" gives INPUT and "I" gives RANGE; anything else, null included, gives
     * OPTIONS.
     */
    public static TipoFiltroEnum getBySigla(String sigla){
        if ("C".equals(sigla)){
            return CHECKBOX;
        }

        if ("P".equals(sigla)){
            return INPUT;
        }

        if("I".equals(sigla)){
            return RANGE;
        }

        return OPTIONS;
    }
}
