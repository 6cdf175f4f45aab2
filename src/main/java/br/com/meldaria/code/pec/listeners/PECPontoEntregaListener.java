/*
 * Checks delivery-point records with ContatoHelper before they are saved. The contact registration
 * check runs on every insert, but on update only when CODCTTENT changes. The date-base check runs
 * on both insert and update.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.helper.ContatoHelper;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;

public class PECPontoEntregaListener extends PersistenceEventAdapter{
	
	@Override
	public void beforeInsert(PersistenceEvent event) throws Exception {
		DynamicVO pontoEntregaVO = (DynamicVO) event.getVo();
		ContatoHelper.validaCadastroPontoEntrega(pontoEntregaVO);
		ContatoHelper.validaDataBase(pontoEntregaVO);
	}
	
	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		DynamicVO pontoEntregaVO = (DynamicVO) event.getVo();
		ModifingFields modifingFields = event.getModifingFields();
		if (modifingFields.isModifing("CODCTTENT")) {
			ContatoHelper.validaCadastroPontoEntrega(pontoEntregaVO);
		}
		ContatoHelper.validaDataBase(pontoEntregaVO);
	}
}
