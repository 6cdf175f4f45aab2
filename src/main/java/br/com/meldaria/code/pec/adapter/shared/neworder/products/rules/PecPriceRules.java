/*
 * Turns the current partner's price table into an SQL condition on TGFPRO. buildCriteria builds
 * the parameter from the authenticated partner and the given company, wraps it in a PecPrice, and
 * puts its nuTab into a BUSCAR_SNK_PRECO3 call written in the dialect the database check picks.
 * getInformation later returns that same PecPrice, or builds one if no criteria were ever asked
 * for.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.products.rules;

import br.com.meldaria.code.pec.adapter.shared.commons.PecRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecPrice;
import br.com.meldaria.code.pec.adapter.shared.neworder.model.PecPriceParameter;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecProcess;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;

import java.math.BigDecimal;

public class PecPriceRules implements PecRules {

	private PecPriceParameter parameter;
	private BigDecimal idCompany;
	private PecPrice price;
	
	public PecPriceRules(BigDecimal idCompany) {
		this.idCompany = idCompany;
	}
	
	@Override
	public PecRuleTypeEnum getType() {
		return PecRuleTypeEnum.PRICE;
	}

	@Override
	public String getCriteria() {
		return buildCriteria();
	}

	private void buildParameters() {
		this.parameter = PecPriceParameter.builder()
				.setIdPartner(PecAuth.getCurrent().getIdPartner())
				.setIdCompany(idCompany)
				.build();
	}
	
	/**
	 * Each call rebuilds the parameter and the PecPrice, replacing the one getInformation returns.
	 * A product passes when its computed price is above zero or its TIPCONTEST is 'G'.
	 */
	private String buildCriteria() {
		buildParameters();
		price = new PecPrice(parameter);
		String nuTab = price.getNuTab().toString();
		try {
			if (InspetorUtils.isOracleDb()) {
				return String.format("(BUSCAR_SNK_PRECO3( %s , TGFPRO.CODPROD, current_date, %s ) > 0 OR TIPCONTEST = 'G')",
						PecAuth.getCurrent().getIdPartner().toString(), nuTab);
			}
			return String.format(
					"MELDARIA.BUSCAR_SNK_PRECO3( %s, TGFPRO.CODPROD, current_timestamp, %s,'', 0) > 0 OR TIPCONTEST = 'G'",
					PecAuth.getCurrent().getIdPartner().toString(), nuTab);
		} catch (MGEModelException e) {
			e.printStackTrace();
		}
		// Reached only when the database check throws; the empty string then serves as the
		// criteria.
		return "";
	}

	@Override
	public PecProcess getProcess() {
		return PecProcess.BOTH;
	}

	@Override
	public Object getInformation() {
		if (price == null) {
			buildParameters();
			price = new PecPrice(parameter);
		}
		return price;
	}

	
}
