/*
 * Before a row is inserted or updated, its CODPARC is passed to
 * CampanhasHelper.verificaParceiroNaoParticipante. The row is refused with an MGEModelException
 * giving the partner code when the helper returns true.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.helper.CampanhasHelper;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;

public class PECCampanhaParcNaoParticipanteListener extends PersistenceEventAdapter {

	private static final long serialVersionUID = 1L;

	@Override
	public void beforeInsert(PersistenceEvent event) throws Exception {
		DynamicVO parceiroVO = (DynamicVO) event.getVo();
		BigDecimal codParc = parceiroVO.asBigDecimal("CODPARC");
		// The check uses only CODPARC; no campaign column from the row is passed to the helper.
		boolean registro = CampanhasHelper.verificaParceiroNaoParticipante(codParc);

		if (registro) {
			throw new MGEModelException("Parceiro já selecionado para ver campanha! Parceiro :"+ codParc);
		}
	}

	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		DynamicVO parceiroVO = (DynamicVO) event.getVo();
		event.getModifingFields();
		// The new VO's CODPARC is checked even when it is unchanged. So if the helper returns true
		// for a row's partner, any edit to that row throws.
		BigDecimal codParc = parceiroVO.asBigDecimal("CODPARC");
		boolean registro = CampanhasHelper.verificaParceiroNaoParticipante(codParc);
		
		if (registro) {
			throw new MGEModelException("Parceiro já selecionado para ver campanha! Parceiro :" + codParc);
		}
	}
}
