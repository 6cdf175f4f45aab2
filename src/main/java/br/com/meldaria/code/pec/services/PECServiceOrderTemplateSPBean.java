/*
 * Serves five JSON endpoints that read service-order templates, form fields, field options, series
 * and products. Each method has the same shape: open a JapeSession, run
 * ControleUtils.verificacaoLicenca, call LogUtils.buildLogInfo with true, look up data through a
 * ListServiceOrder, set the JSON response on the ServiceContext, call buildLogInfo with false,
 * then close the session in finally. Templates and form fields come straight from the Skw
 * repository. Options, series and products try the Custom repository first and switch to the Skw
 * one on CustomDefaultResponseException. Other exceptions go to ResponseUtils.buildReponseError
 * instead of being rethrown.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.CustomServiceOrderTemplateRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.serviceorder.SkwServiceOrderTemplateRepositoryImpl;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.usecase.serviceorder.ListServiceOrder;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECServiceOrderTemplateSPBean extends BaseSPBean implements SessionBean {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared by all five endpoints, both for the paired buildLogInfo calls and for
	 * buildReponseError.
	 */
	private static final Logger LOGGER = new LogUtils(PECServiceOrderTemplateSPBean.class).getLogger();
	
//============================ LISTAR TEMPLATES ============================//
	
	public void listTemplates(final ServiceContext ctx) throws Exception {
		// The handle stays null until open succeeds, so the finally block passes null to close if
		// open itself throws.
		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			// Called with true before any work and with false only after the response is set; a
			// failure skips the second call and goes to buildReponseError instead.
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listTemplates", true);

            // The current PecAuth user must carry a partner id. Without one, the MGEModelException
            // is caught below and becomes the error response, and no repository is touched.
            if (PecAuth.getCurrent().getIdPartner() == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }
			final SkwServiceOrderTemplateRepositoryImpl skwServiceOrderTemplateRepositoryImpl = new SkwServiceOrderTemplateRepositoryImpl();
			ListServiceOrder listServiceOrderTemplate = new ListServiceOrder(skwServiceOrderTemplateRepositoryImpl);
			// The template list needs no request input, and buildListReponse wraps the whole
			// result.
			ctx.setJsonResponse(ResponseUtils.buildListReponse(listServiceOrderTemplate.listTemplates()));
			
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listTemplates", false);
		} catch (Exception e) {
			// Failures inside the try are not rethrown; the caller sees only what
			// buildReponseError writes into ctx.
			ResponseUtils.buildReponseError(LOGGER, "listTemplates", ctx, e);
		} finally {
			// Runs on success and on failure, so each request releases the session it opened.
			JapeSession.close(hnd);
		}
	}
	
//============================ LISTAR ELEMENTOS DO FORM ============================//
	
	public void listFormFields(final ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listFormFields", true);

            if (PecAuth.getCurrent().getIdPartner() == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }
			final JsonObject requestBody = ctx.getJsonRequestBody();
			final BigDecimal id = JsonUtils.getBigDecimal(requestBody, "ID");
			
			final SkwServiceOrderTemplateRepositoryImpl skwServiceOrderTemplateRepositoryImpl = new SkwServiceOrderTemplateRepositoryImpl();
			ListServiceOrder listServiceOrderFormFields = new ListServiceOrder(skwServiceOrderTemplateRepositoryImpl);
			ctx.setJsonResponse(ResponseUtils.buildListReponse(listServiceOrderFormFields.listFormFields(id)));
			
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listFormFields", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "listFormFields", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}
	
//============================ LISTAR OPÇÕES DOS CAMPOS DO FORM ============================//
	
	public void listFormFieldOptions(final ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listFormFieldOptions", true);

            if (PecAuth.getCurrent().getIdPartner() == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }
			final JsonObject requestBody = ctx.getJsonRequestBody();
			final BigDecimal id = JsonUtils.getBigDecimal(requestBody, "ID");
			// ID and IDFIELD are both read before a repository is chosen, so the fallback call
			// reuses exactly the same pair.
			final BigDecimal idField = JsonUtils.getBigDecimal(requestBody, "IDFIELD");

			final CustomServiceOrderTemplateRepositoryImpl customServiceOrderTemplateRepositoryImpl = new CustomServiceOrderTemplateRepositoryImpl();
			final SkwServiceOrderTemplateRepositoryImpl skwServiceOrderTemplateRepositoryImpl = new SkwServiceOrderTemplateRepositoryImpl();
			ListServiceOrder listServiceOrderFormFieldOptions = null;
			try {
				// The Custom repository is tried first. Only CustomDefaultResponseException
				// triggers the Skw retry; any other exception skips the retry and reaches the
				// outer catch. Example: if the Custom lookup for ID 5 and IDFIELD 2 throws that
				// exception, options for (5, 2) are fetched from Skw, and that list becomes the
				// response.
				listServiceOrderFormFieldOptions = new ListServiceOrder(customServiceOrderTemplateRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildListReponse(listServiceOrderFormFieldOptions.listOptions(id, idField)));
			} catch (CustomDefaultResponseException e) {
				// An exception from this retry is not caught here, so it ends in
				// buildReponseError.
				listServiceOrderFormFieldOptions = new ListServiceOrder(skwServiceOrderTemplateRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildListReponse(listServiceOrderFormFieldOptions.listOptions(id, idField)));
			}

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listFormFieldOptions", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "listFormFieldOptions", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}
	
//============================ LISTAR SÉRIES ============================//
	
	public void listSeries(final ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listSeries", true);

			// Unlike the three methods above, this one makes no partner check; the body only needs
			// a REQUEST object.
			final JsonObject requestBody = ctx.getJsonRequestBody();
			// The REQUEST object is deserialized with ResponseUtils' Gson into a SearchRequest,
			// which carries the configuration id and the search criteria used below.
			final SearchRequest request = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);

			final CustomServiceOrderTemplateRepositoryImpl customServiceOrderTemplateRepositoryImpl = new CustomServiceOrderTemplateRepositoryImpl();
			final SkwServiceOrderTemplateRepositoryImpl skwServiceOrderTemplateRepositoryImpl = new SkwServiceOrderTemplateRepositoryImpl();
			ListServiceOrder listAllSeries = null;
			
			try {
				listAllSeries = new ListServiceOrder(customServiceOrderTemplateRepositoryImpl);			
				// The configuration id is taken from the same SearchRequest that is also passed
				// whole. The result is wrapped by buildReponse rather than buildListReponse.
				ctx.setJsonResponse(ResponseUtils.buildReponse(listAllSeries.listSeries(request.getIdConfiguration(), request)));
			} catch (CustomDefaultResponseException e) {
				listAllSeries = new ListServiceOrder(skwServiceOrderTemplateRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildReponse(listAllSeries.listSeries(request.getIdConfiguration(), request)));
			}

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listSeries", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "listSeries", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}
	
//============================ LISTAR PRODUTOS ============================//
	
	public void listProducts(final ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listProducts", true);

			final JsonObject requestBody = ctx.getJsonRequestBody();
			final SearchRequest request = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);

			final CustomServiceOrderTemplateRepositoryImpl customServiceOrderTemplateRepositoryImpl = new CustomServiceOrderTemplateRepositoryImpl();
			final SkwServiceOrderTemplateRepositoryImpl skwServiceOrderTemplateRepositoryImpl = new SkwServiceOrderTemplateRepositoryImpl();
			ListServiceOrder listAllProducts = null;
			
			try {
				listAllProducts = new ListServiceOrder(customServiceOrderTemplateRepositoryImpl);			
				// Uses the same Custom-then-Skw fallback as listSeries, applied to the product
				// search.
				ctx.setJsonResponse(ResponseUtils.buildReponse(listAllProducts.listProducts(request.getIdConfiguration(), request)));
			} catch (CustomDefaultResponseException e) {
				listAllProducts = new ListServiceOrder(skwServiceOrderTemplateRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildReponse(listAllProducts.listProducts(request.getIdConfiguration(), request)));
			}

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listProducts", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "listProducts", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}
	
}
