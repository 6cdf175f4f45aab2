/*
 * When a financial configuration update changes EXBRELATORIO, sets the visibility of the first
 * field in the static financial field list from FinanceiroHelper.exibeRelatorios(), changing that
 * shared field object in place. Updates that don't change EXBRELATORIO leave it as it is.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.helper.FinanceiroHelper;
import br.com.meldaria.code.pec.injects.CamposFinanceirosInjector;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;

public class PECConfiguracaoFinanceiroListener extends PersistenceEventAdapter {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void afterUpdate(PersistenceEvent event) throws Exception {
		
		ModifingFields modifingFields = event.getModifingFields();
		
		if(modifingFields.isModifing("EXBRELATORIO"))
			CamposFinanceirosInjector.LISTA_CAMPOS_FINANCEIRO.get(0).getCampoDinamico().
				setExibir(FinanceiroHelper.exibeRelatorios());
	}
}
