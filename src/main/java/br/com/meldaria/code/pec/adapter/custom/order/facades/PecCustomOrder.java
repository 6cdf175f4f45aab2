/*
 * Default order customization hooks: each of the four operations throws
 * CustomDefaultResponseException. A loaded subclass overrides only the operations it handles, and
 * any other call surfaces that exception to the caller.
 */
package br.com.meldaria.code.pec.adapter.custom.order.facades;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;
import br.com.meldaria.code.pec.adapter.custom.order.model.PecCustomListBudget;
import br.com.meldaria.code.pec.adapter.custom.order.model.PecCustomListOrder;
import br.com.meldaria.code.pec.adapter.custom.order.model.PecCustomOrderDetails;
import br.com.meldaria.code.pec.adapter.custom.order.model.PecOrderReportParameter;

/**
 * Abstract, so it is used only through a subclass that PecCustomOrderAction instantiates by class
 * name. It declares no abstract methods, so a subclass may override any subset of them, including
 * none.
 */
public abstract class PecCustomOrder {

	public PecCustomPageResponse<PecCustomListOrder> listOrder(PecCustomContext<PecCustomListOrder> ctx) throws Exception {
		throw new CustomDefaultResponseException();
	}
	
	public PecCustomResponse<PecCustomOrderDetails> findOrderDetails(PecCustomContext<PecCustomOrderDetails> ctx) throws Exception {
		throw new CustomDefaultResponseException();
	}
	
	public PecCustomPageResponse<PecCustomListBudget> listBudget(PecCustomContext<PecCustomListBudget> ctx) throws Exception {
		throw new CustomDefaultResponseException();
	}
	
	public PecCustomListResponse<PecOrderReportParameter> reportParameters(PecCustomContext<PecOrderReportParameter> ctx) throws Exception {
		throw new CustomDefaultResponseException();
	}
}
