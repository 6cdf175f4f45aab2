/*
 * Wraps a customization class loaded at runtime and forwards each order operation to it. The
 * three-argument constructor resolves the class by name within a module through
 * CustomModuleLoader, instantiates it and keeps the instance in action. Each public method then
 * passes the context straight through and returns the instance's response, or lets its exception
 * propagate unchanged.
 */
package br.com.meldaria.code.pec.adapter.custom.order.facades;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomAction;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;
import br.com.meldaria.code.pec.adapter.custom.order.model.PecCustomListBudget;
import br.com.meldaria.code.pec.adapter.custom.order.model.PecCustomListOrder;
import br.com.meldaria.code.pec.adapter.custom.order.model.PecCustomOrderDetails;
import br.com.meldaria.code.pec.adapter.custom.order.model.PecOrderReportParameter;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.custommodule.CustomModuleLoader;

import java.math.BigDecimal;

public class PecCustomOrderAction extends PecCustomAction {
	/**
	 * Set only by the three-argument constructor; every forwarding method depends on it.
	 */
	private PecCustomOrder action;
	public PecCustomOrderAction() {
	}
	public PecCustomOrderAction(String className, BigDecimal moduleID, EntityFacade entityFacade) throws Exception {
		// newInstance needs a no-argument constructor on the loaded class, and the cast fails with
		// ClassCastException if that class does not extend PecCustomOrder.
		action = (PecCustomOrder) CustomModuleLoader.getClass(entityFacade, moduleID, className).newInstance();
	}

	@Override
	public Class<?> getInterfaceToSearch() throws Exception {
		return PecCustomOrderInterface.class;
	}

	public PecCustomPageResponse<PecCustomListOrder> listOrder(PecCustomContext<PecCustomListOrder> ctx) throws Exception {
		return action.listOrder(ctx);
	}

	public PecCustomResponse<PecCustomOrderDetails> findOrderDetails(PecCustomContext<PecCustomOrderDetails> ctx) throws Exception {
		return action.findOrderDetails(ctx);
	}

	public PecCustomPageResponse<PecCustomListBudget> listBudget(PecCustomContext<PecCustomListBudget> ctx) throws Exception {
		return action.listBudget(ctx);
	}

	public PecCustomListResponse<PecOrderReportParameter> reportParameters(PecCustomContext<PecOrderReportParameter> ctx) throws Exception {
		return action.reportParameters(ctx);
	}
}
