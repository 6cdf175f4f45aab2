/*
 * Picks the template factory that matches an origin and returns a new instance on every call. Most
 * factories receive the origin in their constructor. The service-order products factory and the
 * new, edit and redo order factories are created without it. Any origin not listed falls back to
 * SimpleConfigurationTemplateFactory, which also gets the origin.
 */
package br.com.meldaria.code.pec.adapter.shared.template;

import br.com.meldaria.code.pec.adapter.shared.template.factories.BudgetConfigurationFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.BudgetDetailsConfigurationFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.BudgetItemsConfigurationFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.EditOrderProductsConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.FinancialFieldsConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.NewOrderConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.NewOrderProductsConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.OrderConfigurationFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.OrderDetailsConfigurationFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.OrderItemsConfigurationFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.RedoOrderProductsConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.ServiceOrderConfigurationFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.ServiceOrderDetailsConfigurationFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.ServiceOrderItemsConfigurationFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.ServiceOrderProductConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.shared.template.factories.SimpleConfigurationTemplateFactory;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

public class ConfigurationTemplateFactoryMaker {

	/**
	 * A null origin throws NullPointerException from the enum switch before any factory is made.
	 * Example: BUDGET_ITEMS returns a BudgetItemsConfigurationFactory built with BUDGET_ITEMS,
	 * while NEW_ORDER returns a NewOrderConfigurationTemplateFactory with no origin.
	 */
	public static ConfigurationTemplateFactory getFactory(OriginEnum origin) {
		switch (origin) {
		case SERVICE_ORDER_PRODUCTS:
			return new ServiceOrderProductConfigurationTemplateFactory();
		case FINANCIAL:
			return new FinancialFieldsConfigurationTemplateFactory(origin);
		case SERVICE_ORDER:
			return new ServiceOrderConfigurationFactory(origin);
		case SERVICE_ORDER_DETAILS:
			return new ServiceOrderDetailsConfigurationFactory(origin);
		case SERVICE_ORDER_ITEMS:
			return new ServiceOrderItemsConfigurationFactory(origin);
		case ORDER:
			return new OrderConfigurationFactory(origin);
		case ORDER_DETAILS:
			return new OrderDetailsConfigurationFactory(origin);
		case ORDER_ITEMS:
			return new OrderItemsConfigurationFactory(origin);
		case BUDGET:
			return new BudgetConfigurationFactory(origin);
		case BUDGET_DETAILS:
			return new BudgetDetailsConfigurationFactory(origin);
		case BUDGET_ITEMS:
			return new BudgetItemsConfigurationFactory(origin);
		case NEW_ORDER:
			return new NewOrderConfigurationTemplateFactory();
		case NEW_ORDER_PRODUCTS:
			return new NewOrderProductsConfigurationTemplateFactory();
		case EDIT_ORDER_PRODUCTS:
			return new EditOrderProductsConfigurationTemplateFactory();
		case REDO_ORDER_PRODUCTS:
			return new RedoOrderProductsConfigurationTemplateFactory();
		// An OriginEnum constant without its own case lands here with no error, so an origin that
		// needs its own factory must be added to this switch.
		default:
			return new SimpleConfigurationTemplateFactory(origin);
		}
	}
}
