/*
 * Resolves the company for a new order once, at construction, from the current PecAuth partner and
 * the cart's filter parameters, and exposes it as an INFO rule of type COMPANY. getInformation
 * returns the stored id both under CODEMP in the order data and as the rule data, which the rules
 * iterator reads back to load the company configuration.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.send.rules;

import br.com.meldaria.code.pec.adapter.shared.commons.PecRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecCompany;
import br.com.meldaria.code.pec.adapter.shared.neworder.model.PecRuleInformation;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecProcess;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.code.pec.authentication.PecAuth;

import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PecCompanyRule implements PecRules {

	BigDecimal idCompany;

	public PecCompanyRule(BigDecimal idNoteTemplate, List<KeyValue> params) {
		this.idCompany = PecCompany.findCompany2(PecAuth.getCurrent().getIdPartner(), params);
	}

	@Override
	public PecProcess getProcess() {
		return PecProcess.INFO;
	}

	@Override
	public PecRuleTypeEnum getType() {
		return PecRuleTypeEnum.COMPANY;
	}

	@Override
	public String getCriteria() {
		return null;
	}

	@Override
	public Object getInformation() {
		PecRuleInformation ruleInformation = new PecRuleInformation();
		Map<String, Object> orderValues = new HashMap<>();

		// The id is stored as resolved, so a null from findCompany2 is put here and in data too.
		orderValues.put("CODEMP", idCompany);
		ruleInformation.setOrderData(orderValues);
		ruleInformation.setData(idCompany);

		return ruleInformation;

	}

}
