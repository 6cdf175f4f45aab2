/*
 * Wraps a custom financial module loaded at runtime and forwards each financial call to it
 * unchanged. The three-argument constructor asks CustomModuleLoader for the class with the given
 * name in the given module. It creates an instance through the no-argument constructor and casts
 * it to PecCustomNewFinancial. That single instance, kept in a field, receives every later call.
 * getInterfaceToSearch reports PecCustomNewFinancialInterface to the PecCustomAction base.
 */
package br.com.meldaria.code.pec.adapter.custom.financial.facades;

import br.com.meldaria.code.pec.adapter.custom.financial.model.PecAllowedGeneration;
import br.com.meldaria.code.pec.adapter.custom.financial.model.PecCustomFinancial;
import br.com.meldaria.code.pec.adapter.custom.financial.model.PecReportModel;
import br.com.meldaria.code.pec.adapter.custom.financial.model.PecReportParameter;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomAction;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.custommodule.CustomModuleLoader;

import java.math.BigDecimal;

public class PecCustomNewFinancialAction extends PecCustomAction {

	/**
	 * Holds the loaded module instance; only the three-argument constructor sets it.
	 */
	private PecCustomNewFinancial action;

	/**
	 * Leaves the action field null, so any forwarding method called on such an instance throws
	 * NullPointerException.
	 */
	public PecCustomNewFinancialAction() {
	}

	public PecCustomNewFinancialAction(String className, BigDecimal moduleID, EntityFacade entityFacade) throws Exception {
		// newInstance needs an accessible no-argument constructor, and a class that does not
		// extend PecCustomNewFinancial fails here with ClassCastException.
		this.action = (PecCustomNewFinancial) CustomModuleLoader.getClass(entityFacade, moduleID, className).newInstance();
	}

	/**
	 * The forwarding methods add no logic: results and exceptions pass straight through, including
	 * CustomDefaultResponseException from operations the module leaves unimplemented.
	 */
	public PecCustomPageResponse<PecCustomFinancial> listFinancial(PecCustomContext<PecCustomFinancial> ctx) throws Exception {
		return this.action.listFinancial(ctx);
	}

	public PecCustomPageResponse<PecCustomFinancial> listFinancialHome(PecCustomContext<PecCustomFinancial> ctx) throws Exception {
		return this.action.listFinancialHome(ctx);
	}

	public PecCustomResponse<PecAllowedGeneration> allowInvoice(PecCustomContext<PecAllowedGeneration> ctx) throws Exception {
		return this.action.allowInvoice(ctx);
	}

	public PecCustomResponse<PecAllowedGeneration> allowXmlInvoice(PecCustomContext<PecAllowedGeneration> ctx) throws Exception {
		return this.action.allowXmlInvoice(ctx);
	}

	public PecCustomResponse<PecAllowedGeneration> allowBill(PecCustomContext<PecAllowedGeneration> ctx) throws Exception {
		return this.action.allowBill(ctx);
	}

	public PecCustomResponse<PecReportModel> reportModel(PecCustomContext<PecReportModel> ctx) throws Exception {
		return this.action.reportModel(ctx);
	}

	public PecCustomListResponse<PecReportParameter> reportParameter(PecCustomContext<PecReportParameter> ctx) throws Exception {
		return this.action.reportParameter(ctx);
	}

	/**
	 * Supplies the PecCustomAction base with PecCustomNewFinancialInterface as the interface type.
	 */
	@Override
	public Class<?> getInterfaceToSearch() throws Exception {
		return PecCustomNewFinancialInterface.class;
	}

}
