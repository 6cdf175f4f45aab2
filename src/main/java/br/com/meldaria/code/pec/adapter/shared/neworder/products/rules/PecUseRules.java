package br.com.meldaria.code.pec.adapter.shared.neworder.products.rules;

import br.com.meldaria.code.pec.adapter.shared.commons.PecRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecProcess;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;

/**
 * 
 * <pre>
 * 	    Descrição: Filtro referente aos produtos com a flag uso cliente marcada com "S"  
 * 
 * </pre>
 *
 */
public class PecUseRules implements PecRules {

	@Override
	public PecProcess getProcess() {
		return PecProcess.CRITERIA;
	}


	@Override
	public PecRuleTypeEnum getType() {
		return PecRuleTypeEnum.PEC;
	}


	@Override
	public String getCriteria() {
		// Restricts the product list to products with USAPEC = 'S'. Its process is CRITERIA only,
		// so it carries no extra information.
		return "USAPEC = 'S'";
	}

	@Override
	public Object getInformation() {
		return null;
	}
}
