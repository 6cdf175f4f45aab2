/*
 * Contract that produces a field's value from an entity instance, a DynamicVO and default values.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.jape.vo.DynamicVO;

import java.util.Map;

public interface CampoDinamicoInjector {
	
	public CampoDinamicoValor injectValue(Object entityInstance, DynamicVO vo, Map<String, Object> defaultValues);

}
