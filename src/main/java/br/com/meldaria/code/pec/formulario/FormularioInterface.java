/*
 * Contract for a form source: getFormulario lists one configuration's fields, and getOpcoes
 * returns key-value choices for one entity field.
 */
package br.com.meldaria.code.pec.formulario;

import br.com.meldaria.code.pec.model.KeyValueObject;

import java.math.BigDecimal;
import java.util.ArrayList;

public interface FormularioInterface {
    public ArrayList<? extends CamposFormulario> getFormulario(BigDecimal codConfiguracao);
    
    public ArrayList<KeyValueObject> getOpcoes(BigDecimal codConfiguracao, String entidade, String campo);
}
