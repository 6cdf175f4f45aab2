/*
 * Implements the financial repository port by handing each operation to a custom Java module
 * chosen through configuration. Each supported method first resolves the module with CustomHelper
 * and fails with CustomDefaultResponseException when none is configured. It then wraps the request
 * in a PecCustomContext together with the current user, partner and contact from PecAuth, and
 * calls the matching method on a new PecCustomNewFinancialAction, which loads the module class.
 * Listings add partner, RECDESP and PROVISAO filters to the search. The two report methods check
 * that the title belongs to the logged-in partner, render a report through
 * SkwFinancialReportHelper and return it as a JSON-quoted Base64 string.
 */
package br.com.meldaria.code.pec.adapter.custom.financial;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.financial.facades.PecCustomNewFinancialAction;
import br.com.meldaria.code.pec.adapter.custom.financial.model.PecCustomFinancial;
import br.com.meldaria.code.pec.adapter.custom.financial.model.PecReportModel;
import br.com.meldaria.code.pec.adapter.custom.financial.model.PecReportParameter;
import br.com.meldaria.code.pec.adapter.custom.helper.CustomHelper;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageRequest;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomRequest;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;
import br.com.meldaria.code.pec.adapter.skw.financial.helper.SkwFinancialReportHelper;
import br.com.meldaria.code.pec.application.financial.inject.FinancialFieldsInjector;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.google.api.client.util.Base64;

import io.codetec.pec.domain.entity.financial.SuccessMessage;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchField;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.Attachment;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.usecase.financial.port.FinancialRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings("ALL")
public class CustomFinancialRepositoryImpl extends FinancialRepository {
	private static final Logger LOGGER = new LogUtils(CustomFinancialRepositoryImpl.class).getLogger();

	/**
	 * Configuration entity and its two fields, passed to CustomHelper by every method that
	 * resolves the module's code and class name.
	 */
	private static final String INSTANCIA = "PecConfiguracaoFinanceiro";
	private static final String CAMPO_MODULO = "CODMODULOLIST";
	private static final String CAMPO_CLASS = "CLASSNAMELIST";


	/**
	 * Lists the logged-in partner's titles through the module's listFinancial. The request is
	 * changed in place: its configuration id is set and filters are appended to its filter list.
	 */
	@Override
	public PageResponse<DynamicResponse> listFinancial(SearchRequest request) throws Exception {
		CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
		ModuloJava javaModule = customHelper.getModuloJava();

		// Without a configured module there is nothing to delegate to, so the call fails before
		// the request is touched.
		if (javaModule == null) {
			throw new CustomDefaultResponseException();
		}

		// The configuration id is fixed at 1, the same value handed to PecCustomPageRequest below.
		request.setIdConfiguration(BigDecimal.ONE);

		List<SearchField> filter = request.getFilters();
		BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();

		//Precisa de parceiro cadastrado.

		if (partnerId == null) {
			throw new MGEModelException("Por favor informe o parceiro!");
		}

		// A null filter list is replaced with a fresh one, and that list is set back on the
		// request, so in that case the added filters still reach the request.
		if (filter == null) {
			filter = new ArrayList<>();
			request.setFilters(filter);
		}

		// These filters restrict results to the current partner's titles with RECDESP 1 and
		// PROVISAO "N". They are added on top of any filters the caller already sent.
		filter.add(SearchField.builder("CODPARC", partnerId).build());
		filter.add(SearchField.builder("RECDESP", 1).build());
		filter.add(SearchField.builder("PROVISAO", "N").build());

		PecCustomPageRequest pageRequest = new PecCustomPageRequest(OriginEnum.FINANCIAL, BigDecimal.ONE, request);
		// Dynamic field injectors from FinancialFieldsInjector are attached to the page request
		// before it is handed to the module.
		pageRequest.setDynamicFieldInjectors(new FinancialFieldsInjector().init());

		// The context bundles the page request with the current user, partner and contact ids that
		// the module receives.
		PecCustomContext<PecCustomFinancial> pecCtx = new PecCustomContext<>(pageRequest, PecAuth.getCurrent().getIdUser(),
						PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());

		// A new action is built on every call, so the configured class is loaded and instantiated
		// each time.
		PecCustomNewFinancialAction action = new PecCustomNewFinancialAction(
						javaModule.getClassName(), javaModule.getCodModulo(), EntityFacadeFactory.getDWFFacade());

		PecCustomPageResponse<PecCustomFinancial> response = action.listFinancial(pecCtx);

		// build() turns the module's typed page into the PageResponse of DynamicResponse that the
		// port returns.
		return response.build();

	}

	/**
	 * Runs the same steps and filters as listFinancial, but dispatches to the module's
	 * listFinancialHome.
	 */
	@Override
	public PageResponse<DynamicResponse> listFinancialHome(SearchRequest request) throws Exception {
		CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
		ModuloJava javaModule = customHelper.getModuloJava();

		if (javaModule == null) {
			throw new CustomDefaultResponseException();
		}

		request.setIdConfiguration(BigDecimal.ONE);

		List<SearchField> filter = request.getFilters();

		BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();

		//Precisa de parceiro cadastrado.

		if (partnerId == null) {
			throw new MGEModelException("Por favor informe o parceiro!");
		}

		if (filter == null) {
			filter = new ArrayList<>();
			request.setFilters(filter);
		}

		filter.add(SearchField.builder("CODPARC", partnerId).build());
		filter.add(SearchField.builder("RECDESP", 1).build());
		filter.add(SearchField.builder("PROVISAO", "N").build());

		PecCustomPageRequest pageRequest = new PecCustomPageRequest(OriginEnum.FINANCIAL, BigDecimal.ONE, request);
		pageRequest.setDynamicFieldInjectors(new FinancialFieldsInjector().init());

		PecCustomContext<PecCustomFinancial> pecCtx = new PecCustomContext<>(pageRequest, PecAuth.getCurrent().getIdUser(),
						PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());

		PecCustomNewFinancialAction action = new PecCustomNewFinancialAction(
						javaModule.getClassName(), javaModule.getCodModulo(), EntityFacadeFactory.getDWFFacade());

		PecCustomPageResponse<PecCustomFinancial> response = action.listFinancialHome(pecCtx);

		return response.build();
	}

	/**
	 * This adapter does not support bill printing, so every call throws
	 * CustomDefaultResponseException.
	 */
	@Override
	public String printBill(BigDecimal financialId) throws Exception {
		throw new CustomDefaultResponseException();
	}

	/**
	 * Prints the invoice linked to a title. It loads the Financeiro record, checks that it belongs
	 * to the current partner, and asks the module's reportModel which report to use, passing
	 * NUNOTA and NUFIN. It then renders that report with NUNOTA as its only parameter.
	 */
	@Override
	public String printInvoice(BigDecimal financialId) throws Exception {
		CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
		ModuloJava javaModule = customHelper.getModuloJava();

		if (javaModule == null) {
			throw new CustomDefaultResponseException();
		}

		DynamicVO financialVO = JapeFactory.dao("Financeiro").findByPK(financialId);

		if (financialVO == null) {
			throw new Exception("Título não encontrado");
		}

		// Valida se o parceiro tem acesso aquele titulo
		BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
		BigDecimal financialPartnerId = financialVO.asBigDecimal("CODPARC");

		// A null on either side counts as a mismatch, so a user without a partner or a title
		// without CODPARC is rejected. compareTo makes 5 and 5.00 equal, which BigDecimal.equals
		// would not.
		if (partnerId == null || financialPartnerId == null || partnerId.compareTo(financialPartnerId) != 0) {
			throw new MGEModelException("Por favor informe um financeiro válido!");
		}

		BigDecimal invoiceId = financialVO.asBigDecimal("NUNOTA");

		if (invoiceId == null) {
			throw new Exception("Nota não encontrada");
		}

		// These two parameters go only to the module; the rendered report itself later receives
		// just NUNOTA.
		Map<String, Object> reportParams = new HashMap<>();
		reportParams.put("NUNOTA", invoiceId);
		reportParams.put("NUFIN", financialId);

		PecCustomRequest pageRequest = new PecCustomRequest(reportParams);

		PecCustomContext<PecReportModel> pecCtx = new PecCustomContext<>(pageRequest, PecAuth.getCurrent().getIdUser(),
						PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());

		PecCustomNewFinancialAction action = new PecCustomNewFinancialAction(
						javaModule.getClassName(), javaModule.getCodModulo(), EntityFacadeFactory.getDWFFacade());

		PecCustomResponse<PecReportModel> response = action.reportModel(pecCtx);

		Map<String, Object> reportParam = new HashMap<>();
		reportParam.put("NUNOTA", invoiceId);

		// The report to render comes from the module's answer, not from the caller.
		BigDecimal nuRfe = response.getValue().getNuRfe();

		byte[] report = SkwFinancialReportHelper.buildFormattedReport(nuRfe, reportParam);

		// The report bytes are Base64-encoded and then serialized by Gson as a JSON string
		// literal, so the returned text includes the surrounding quotes.
		String json = ResponseUtils.getGson().toJson(Base64.encodeBase64String(report));

		return json;
	}

	/**
	 * This adapter does not support XML invoice generation, so every call throws
	 * CustomDefaultResponseException.
	 */
	@Override
	public String generateXmlInvoice(BigDecimal financialId) throws Exception {
		throw new CustomDefaultResponseException();
	}

	/**
	 * Prints a report chosen by the caller for a title. After the partner check, the module's
	 * reportParameter supplies name/value pairs that become the report's parameters.
	 */
	@Override
	public String printReport(BigDecimal financialId, BigDecimal reportId) throws Exception {
		CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
		ModuloJava javaModule = customHelper.getModuloJava();

		if (javaModule == null) {
			throw new CustomDefaultResponseException();
		}

		// Valida se o parceiro tem acesso aquele titulo
		BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
		// The title is loaded through BancoUtils. The check below passes only when its CODPARC
		// equals the current partner by compareTo.
		DynamicVO financialVO = (DynamicVO) BancoUtils.findEntityVO("Financeiro", financialId);

		if (partnerId.compareTo(financialVO.asBigDecimal("CODPARC")) != 0) {
			throw new MGEModelException("Por favor informe um financeiro válido!");
		}

		// NURFE and NUFIN are sent only to the module; the report receives whatever parameters the
		// module returns.
		Map<String, Object> reportParameters = new HashMap<>();
		reportParameters.put("NURFE", reportId);
		reportParameters.put("NUFIN", financialId);

		PecCustomRequest pageRequest = new PecCustomRequest(reportParameters);

		PecCustomContext<PecReportParameter> pecCtx = new PecCustomContext<>(pageRequest, PecAuth.getCurrent().getIdUser(),
						PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());

		PecCustomNewFinancialAction action = new PecCustomNewFinancialAction(
						javaModule.getClassName(), javaModule.getCodModulo(), EntityFacadeFactory.getDWFFacade());

		PecCustomListResponse<PecReportParameter> response = action.reportParameter(pecCtx);

		Map<String, Object> reportParams = new HashMap<>();
		// Parameters are keyed by name, so if the module returns the same name twice, the later
		// value wins.
		for (PecReportParameter param : response.getContent()) {
			reportParams.put(param.getName(), param.getValue());
		}

		// reportId is used directly as the report to render.
		byte[] reportPDF = SkwFinancialReportHelper.buildFormattedReport(reportId, reportParams);

		return ResponseUtils.getGson().toJson(Base64.encodeBase64String(reportPDF));
	}

	/**
	 * This adapter does not support saving proofs, so every call throws
	 * CustomDefaultResponseException.
	 */
	@Override
	public SuccessMessage saveProof(BigDecimal financialId, Attachment file) throws Exception {
		throw new CustomDefaultResponseException();
	}


}
