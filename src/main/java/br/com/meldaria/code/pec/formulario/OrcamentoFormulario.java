/*
 * Budget-form field: adds to the base columns a SOMAVALOR flag read with asBoolean, and an option
 * list for option-type fields.
 */
package br.com.meldaria.code.pec.formulario;

import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.jape.vo.DynamicVO;

import java.util.List;

public class OrcamentoFormulario extends CamposFormulario {

    /**
     * Stays null unless the adapter sets it; only fields of presentation type "O" get one.
     */
    private List<KeyValueObject> opcoes;
    private Boolean somaValor;

    public OrcamentoFormulario() {}

    public OrcamentoFormulario(final DynamicVO campoVO) {
        super(campoVO);
        this.setSomaValor(campoVO.asBoolean("SOMAVALOR"));
    }

    public List<KeyValueObject> getOpcoes() {
        return opcoes;
    }

    public void setOpcoes(List<KeyValueObject> opcoes) {
        this.opcoes = opcoes;
    }

    public Boolean getSomaValor() {
        return somaValor;
    }

    public void setSomaValor(Boolean somaValor) {
        this.somaValor = somaValor;
    }
}
