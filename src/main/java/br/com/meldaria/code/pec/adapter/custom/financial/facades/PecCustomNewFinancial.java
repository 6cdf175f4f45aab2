/*
 * Base class that custom financial modules extend. Every operation defaults to throwing
 * CustomDefaultResponseException, so a module overrides only the operations it supports.
 * PecCustomNewFinancialAction instantiates a subclass by class name and forwards calls to it. An
 * operation the module does not override therefore reaches callers as that exception.
 */
package br.com.meldaria.code.pec.adapter.custom.financial.facades;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.financial.model.PecAllowedGeneration;
import br.com.meldaria.code.pec.adapter.custom.financial.model.PecCustomFinancial;
import br.com.meldaria.code.pec.adapter.custom.financial.model.PecReportModel;
import br.com.meldaria.code.pec.adapter.custom.financial.model.PecReportParameter;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;

/**
 * The class is abstract but declares no abstract method, so subclasses compile without overriding
 * anything. The loader's cast requires loaded classes to extend this type.
 */
public abstract class PecCustomNewFinancial {
	public PecCustomPageResponse<PecCustomFinancial> listFinancial(PecCustomContext<PecCustomFinancial> ctx) throws Exception {
		throw new CustomDefaultResponseException();
	}

	public PecCustomPageResponse<PecCustomFinancial> listFinancialHome(PecCustomContext<PecCustomFinancial> ctx) throws Exception {
		throw new CustomDefaultResponseException();
	}

	public PecCustomResponse<PecAllowedGeneration> allowInvoice(PecCustomContext<PecAllowedGeneration> ctx) throws Exception {
		throw new CustomDefaultResponseException();
	}

	public PecCustomResponse<PecAllowedGeneration> allowXmlInvoice(PecCustomContext<PecAllowedGeneration> ctx) throws Exception {
		throw new CustomDefaultResponseException();
	}

	public PecCustomResponse<PecAllowedGeneration> allowBill(PecCustomContext<PecAllowedGeneration> ctx) throws Exception {
		throw new CustomDefaultResponseException();
	}

	/**
	 * The returned value's getNuRfe names the report that the repository's printInvoice renders.
	 */
	public PecCustomResponse<PecReportModel> reportModel(PecCustomContext<PecReportModel> ctx) throws Exception {
		throw new CustomDefaultResponseException();
	}

	/**
	 * The returned name/value pairs become the report parameters in the repository's printReport.
	 */
	public PecCustomListResponse<PecReportParameter> reportParameter(PecCustomContext<PecReportParameter> ctx) throws Exception {
		throw new CustomDefaultResponseException();
	}
}
