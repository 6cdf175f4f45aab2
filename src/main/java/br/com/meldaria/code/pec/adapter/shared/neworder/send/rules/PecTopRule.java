/*
 * Provides CODTIPOPER from the company configuration record as an INFO rule of type TOP, built the
 * same way as the nature and CR rules. getInformation always attaches an order-data map, which
 * holds CODTIPOPER only when the record exists and the value is neither null nor zero.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.send.rules;

import br.com.meldaria.code.pec.adapter.shared.commons.PecRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.model.PecRuleInformation;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecProcess;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.jape.vo.DynamicVO;

import com.meldaria.util.BigDecimalUtil;

import java.util.HashMap;
import java.util.Map;

public class PecTopRule implements PecRules {

	private DynamicVO companyConfigurationVO;
	
	public PecTopRule(DynamicVO companyConfigurationVO) {
		this.companyConfigurationVO = companyConfigurationVO;
	}

	@Override
	public PecProcess getProcess() {
		return PecProcess.INFO;
	}

	@Override
	public PecRuleTypeEnum getType() {
		return PecRuleTypeEnum.TOP;
	}

	@Override
	public String getCriteria() {
		return null;
	}

	@Override
	public Object getInformation() {
		PecRuleInformation ruleInformation = new PecRuleInformation();
		Map<String, Object> orderValues = new HashMap<>();
		
		// With CODTIPOPER 0 or absent, callers receive an empty map and no data; the value is read
		// again for each put rather than kept in a local.
		if (companyConfigurationVO != null && !BigDecimalUtil.isNullOrZero(companyConfigurationVO.asBigDecimal("CODTIPOPER"))) {
			orderValues.put("CODTIPOPER", companyConfigurationVO.asBigDecimal("CODTIPOPER"));
			ruleInformation.setData(companyConfigurationVO.asBigDecimal("CODTIPOPER"));
		}
		ruleInformation.setOrderData(orderValues);

		return ruleInformation;
	}
}
