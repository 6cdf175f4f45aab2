/*
 * Adds nothing to CamposFormulario; both constructors only delegate to the matching superclass
 * constructor.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.formulario.CamposFormulario;
import br.com.meldaria.jape.vo.DynamicVO;

public class CamposLancamentoPedido extends CamposFormulario{

    public CamposLancamentoPedido() {
        super();
    }

    public CamposLancamentoPedido(DynamicVO campoVO) {
        super(campoVO);
    }
}
