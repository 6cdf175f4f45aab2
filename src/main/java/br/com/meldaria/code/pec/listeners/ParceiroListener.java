/*
 * Sets PECEND to "S" on partner records whose ENTREGAENDCONTATO is "S". On insert the value alone
 * decides, and on update the field must also be among those being modified. Neither hook ever
 * clears PECEND.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;

public class ParceiroListener extends PersistenceEventAdapter {

	private static final long serialVersionUID = 1L;

	@Override
	public void beforeInsert(PersistenceEvent event) throws Exception {
		DynamicVO parceiroVO = (DynamicVO) event.getVo();
		
		// "S".equals is null-safe; a null, lowercase "s" or any other value leaves PECEND
		// untouched.
		if ("S".equals(parceiroVO.asString("ENTREGAENDCONTATO"))) {
			parceiroVO.setProperty("PECEND", "S");
		}
	}

	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		final DynamicVO parceiroVO = (DynamicVO) event.getVo();

		final ModifingFields modifingFields = event.getModifingFields();

		// An update that changes other fields while ENTREGAENDCONTATO is already "S" does not set
		// PECEND.
		if (modifingFields.isModifing("ENTREGAENDCONTATO") && "S".equals(parceiroVO.asString("ENTREGAENDCONTATO"))) {
			parceiroVO.setProperty("PECEND", "S");
		}
	}
}
