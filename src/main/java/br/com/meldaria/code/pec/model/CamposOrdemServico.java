/*
 * Extends CamposFormulario with three service-order form settings, read from the same DynamicVO
 * the superclass constructor receives.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.formulario.CamposFormulario;
import br.com.meldaria.jape.vo.DynamicVO;

public class CamposOrdemServico extends CamposFormulario{

    private String apresLanc;
    private String required;
    private String placeholder;

    public CamposOrdemServico() {
        super();
    }

    public CamposOrdemServico(DynamicVO campoVO) {
        super(campoVO);
        // A missing APRESLANC becomes "N", so this constructor never leaves apresLanc null;
        // REQUIRED and PLACEHOLDER are copied unchanged and may be null.
        setApresLanc(campoVO.asString("APRESLANC") == null ? "N" : campoVO.asString("APRESLANC"));
        setRequired(campoVO.asString("REQUIRED"));
        setPlaceholder(campoVO.asString("PLACEHOLDER"));
    }

    public String getApresLanc() {
        return apresLanc;
    }

    public void setApresLanc(String apresLanc) {
        this.apresLanc = apresLanc;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
