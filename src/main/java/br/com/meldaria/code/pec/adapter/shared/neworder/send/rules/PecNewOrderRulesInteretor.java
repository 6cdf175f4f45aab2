/*
 * Builds and walks a fixed list of five new-order rules for one cart and note template. The list
 * is filled on first need, which the constructor already triggers, with the company rule first
 * because it resolves the company id and loads the configuration record that the nature, CR and
 * TOP rules are built from. getNext hands rules out in list order and returns null once they run
 * out, and reset only rewinds the cursor.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.send.rules;

import br.com.meldaria.code.pec.adapter.shared.commons.PecInterator;
import br.com.meldaria.code.pec.adapter.shared.commons.PecRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.model.PecRuleInformation;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.neworder.ShoppingCart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PecNewOrderRulesInteretor implements PecInterator {

	private int currentPosition = 0;

	private List<PecRules> rules = new ArrayList<>();

	private ShoppingCart shoppingCart;
	private BigDecimal idNoteTemplate;
	private BigDecimal idCompany;
	private DynamicVO companyConfigurationVO;

	public PecNewOrderRulesInteretor(ShoppingCart shoppingCart, BigDecimal idNoteTemplate) {
		this.shoppingCart = shoppingCart;
		this.idNoteTemplate = idNoteTemplate;
		lazyLoad();
	}

	@Override
	public boolean hasNext() {
		lazyLoad();

		return currentPosition < rules.size();
	}

	@Override
	public void reset() {
		currentPosition = 0;
	}

	@Override
	public PecRules getNext() {
		if (!hasNext()) {
			return null;
		}
		PecRules rule = rules.get(currentPosition);
		currentPosition++;
		return rule;
	}

	private void lazyLoad() {
		// An empty list is the only signal that the rules are not yet built, and initRules always
		// adds five, so this runs once.
		if (rules.size() == 0) {
			initRules();
		}
	}

	// The order matters: getByType looks rules up by their position in the list
	private void initRules() {
		addCompanyRule();

		addPecRule();

		addNature();

		addCR();

		addTOP();
	}

	private void addCompanyRule() {

		PecCompanyRule pecCompanyRule = new PecCompanyRule(idNoteTemplate, shoppingCart.getFilters());
		PecRuleInformation ruleInformation = (PecRuleInformation) pecCompanyRule.getInformation();
		// The rule's data is the resolved company id; it must be set before
		// findCompanyConfiguration, which looks the record up by it.
		idCompany = (BigDecimal) ruleInformation.getData();

		findCompanyConfiguration();

		rules.add(pecCompanyRule);
	}

	private void addPecRule() {
		rules.add(new PecNewOrderRules(shoppingCart));
	}

	private void addNature() {
		rules.add(new PecNatureRule(companyConfigurationVO));
	}

	private void addCR() {
		rules.add(new PecCRRule(companyConfigurationVO));
	}

	private void addTOP() {
		rules.add(new PecTopRule(companyConfigurationVO));
	}

	@Override
	public PecRules getByType(PecRuleTypeEnum type) {
		if (rules.size() == 0) {
			initRules();
		}

		// Types map to fixed indexes; for example TOP returns the fifth rule, and any other type
		// returns null.
		switch (type) {
		case COMPANY:
			return rules.get(0);
		case PEC:
			return rules.get(1);
		case NATURE:
			return rules.get(2);
		case CR:
			return rules.get(3);
		case TOP:
			return rules.get(4);
		default:
			return null;
		}
	}

	@Override
	public String getSort() {
		return null;
	}

	private void findCompanyConfiguration() {
		JdbcWrapper jdbc = null;

		try {

			// On failure the exception is printed and companyConfigurationVO stays null, so the
			// nature, CR and TOP rules produce empty order data.
			companyConfigurationVO = (DynamicVO) BancoUtils.findEntityVO("PecConfiguracaoEmpresa", idCompany);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JdbcWrapper.closeSession(jdbc);
		}
	}

}
