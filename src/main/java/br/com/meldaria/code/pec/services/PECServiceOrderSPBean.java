/*
 * Serves service orders: saving one, listing them, and fetching one order's details or its items.
 * Each method reads the JSON body of a ServiceContext and sets a JSON response or error on it.
 * Each opens a JapeSession, checks the license, logs entry and builds its input. It then runs a
 * SaveServiceOrder, ListServiceOrder or FindServiceOrder use case on the Custom template
 * repository, repeating the call on the Skw repository when CustomDefaultResponseException is
 * thrown. Only save requires a partner on PecAuth, and only save puts the HTTP session id into a
 * JapeSession property for the length of the call. Errors go to ResponseUtils.buildReponseError
 * and the session is closed in finally.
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
import io.codetec.pec.domain.entity.serviceorder.ServiceOrder;
import io.codetec.pec.usecase.serviceorder.FindServiceOrder;
import io.codetec.pec.usecase.serviceorder.ListServiceOrder;
import io.codetec.pec.usecase.serviceorder.SaveServiceOrder;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECServiceOrderSPBean extends BaseSPBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	/**
	 * One logger for the class, used for the entry and exit logs and the error reporting of all
	 * four methods.
	 */
	private static final Logger LOGGER = new LogUtils(PECServiceOrderSPBean.class).getLogger();
	
	/***
	 * Objetivo: serviço para salvar uma ordem de serviço
	 * 
	 * @param ctx
	 * @throws Exception
	 */
	public void save(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;
		
		try {

			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "save", true);

			// The partner check applies to save only; the list and find methods in this class have
			// no such guard.
			if (PecAuth.getCurrent().getIdPartner() == null) {
				throw new MGEModelException("Por favor informe o parceiro!");
			}

			final JsonObject requestBody = ctx.getJsonRequestBody();
			// The REQUEST object is mapped onto ServiceOrder with no null check, so a null result
			// is handed to SaveServiceOrder as is.
			final ServiceOrder serviceOrder = ResponseUtils.getGson().fromJson(
					JsonUtils.getJsonObject(requestBody, "REQUEST"),
					ServiceOrder.class);
			
			String sessionId = ctx.getHttpRequest().getSession().getId();
			
			// Set before either repository runs, so anything reading this JapeSession property
			// during the save can see the caller's HTTP session id; finally resets it.
			JapeSession.putProperty("pec.service.order.save.session", sessionId);
			
			final CustomServiceOrderTemplateRepositoryImpl customServiceOrderTemplateRepositoryImpl = new CustomServiceOrderTemplateRepositoryImpl();
			final SkwServiceOrderTemplateRepositoryImpl skwServiceOrderTemplateRepositoryImpl = new SkwServiceOrderTemplateRepositoryImpl();
			
			SaveServiceOrder saveServiceOrder = null;
			
			// Custom repository first; a CustomDefaultResponseException raised while saving sends
			// the same ServiceOrder to the Skw repository, and any other exception goes straight
			// to the outer catch.
			try {
				saveServiceOrder = new SaveServiceOrder(customServiceOrderTemplateRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildReponse(saveServiceOrder.save(serviceOrder)));
			} catch (CustomDefaultResponseException e) {
				saveServiceOrder = new SaveServiceOrder(skwServiceOrderTemplateRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildReponse(saveServiceOrder.save(serviceOrder)));
			}
			
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "save", false);

		} catch (Exception e) {

			ResponseUtils.buildReponseError(LOGGER, "save", ctx, e);

		} finally {
			
			// Reset to null on every path, even when the failure came before the property was set,
			// and always before the handle is closed.
			JapeSession.putProperty("pec.service.order.save.session", null);
			JapeSession.close(hnd);

		}
	}

	/***
	 * Objetivo: listar as ordens de serviço do pec
	 * 
	 * @param ctx
	 * @throws Exception
	 */
	public void listServiceOrder(ServiceContext ctx) throws Exception {
		
		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listServiceOrder", true);

			final JsonObject requestBody = ctx.getJsonRequestBody();
			// A missing REQUEST is not rejected; the resulting SearchRequest is passed on as is.
			final SearchRequest request = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);
			
			final CustomServiceOrderTemplateRepositoryImpl customServiceOrderTemplateRepositoryImpl = new CustomServiceOrderTemplateRepositoryImpl();
			final SkwServiceOrderTemplateRepositoryImpl skwServiceOrderTemplateRepositoryImpl = new SkwServiceOrderTemplateRepositoryImpl();
			
			ListServiceOrder listServiceOrder = null;
			
			try {
				listServiceOrder = new ListServiceOrder(customServiceOrderTemplateRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildReponse(listServiceOrder.listServiceOrder(request)));
			} catch (CustomDefaultResponseException e) {
				listServiceOrder = new ListServiceOrder(skwServiceOrderTemplateRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildReponse(listServiceOrder.listServiceOrder(request)));
			}
			
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listServiceOrder", false);

		} catch (Exception e) {

			ResponseUtils.buildReponseError(LOGGER, "listServiceOrder", ctx, e);

		} finally {
			
			JapeSession.close(hnd);

		}
	}
	
	/***
	 * Objetivo: consultar uma ordem de serviço
	 * 
	 * @param ctx
	 * @throws Exception
	 */
	public void findServiceOrderDetails(ServiceContext ctx) throws Exception {
		
		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			// Log and error entries use the label serviceOrderDetails, not the method name, so
			// search logs under that label.
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "serviceOrderDetails", true);

			final JsonObject requestBody = ctx.getJsonRequestBody();
			final BigDecimal serviceOrderId = JsonUtils.getBigDecimal(requestBody, "NUMOS");

			// NUMOS is required; checking it first means no repository is built for a request
			// without an order number.
			if(serviceOrderId == null) throw new MGEModelException("Por favor informe a Ordem de Serviço!");
			
			final CustomServiceOrderTemplateRepositoryImpl customServiceOrderTemplateRepositoryImpl = new CustomServiceOrderTemplateRepositoryImpl();
			final SkwServiceOrderTemplateRepositoryImpl skwServiceOrderTemplateRepositoryImpl = new SkwServiceOrderTemplateRepositoryImpl();
			
			FindServiceOrder findServiceOrder = null;
			
			try {
				findServiceOrder = new FindServiceOrder(customServiceOrderTemplateRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildReponse(findServiceOrder.findServiceOrderDetails(serviceOrderId)));
			} catch (CustomDefaultResponseException e) {
				findServiceOrder = new FindServiceOrder(skwServiceOrderTemplateRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildReponse(findServiceOrder.findServiceOrderDetails(serviceOrderId)));
			}

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "serviceOrderDetails", false);

		} catch (Exception e) {

			ResponseUtils.buildReponseError(LOGGER, "serviceOrderDetails", ctx, e);

		} finally {
			
			JapeSession.close(hnd);

		}
		
	}
	
	/***
	 * Objetivo: consultar os items de uma ordem de serviço
	 * 
	 * @param ctx
	 * @throws Exception
	 */
	public void findServiceOrderItems(ServiceContext ctx) throws Exception {
		
		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findServiceOrderItems", true);

			final JsonObject requestBody = ctx.getJsonRequestBody();
			final BigDecimal serviceOrderId = JsonUtils.getBigDecimal(requestBody, "NUMOS");

			// NUMOS is checked before REQUEST is parsed, while the SearchRequest itself may still
			// be null.
			if(serviceOrderId == null) throw new MGEModelException("Por favor informe a Ordem de Serviço!");
			
			final SearchRequest request = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);
			
			final CustomServiceOrderTemplateRepositoryImpl customServiceOrderTemplateRepositoryImpl = new CustomServiceOrderTemplateRepositoryImpl();
			final SkwServiceOrderTemplateRepositoryImpl skwServiceOrderTemplateRepositoryImpl = new SkwServiceOrderTemplateRepositoryImpl();
			
			FindServiceOrder findServiceOrder = null;
			
			// The order id and search request go unchanged to both the Custom attempt and the Skw
			// retry.
			try {
				findServiceOrder = new FindServiceOrder(customServiceOrderTemplateRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildReponse(findServiceOrder.findServiceOrderItems(serviceOrderId, request)));
			} catch (CustomDefaultResponseException e) {
				findServiceOrder = new FindServiceOrder(skwServiceOrderTemplateRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildReponse(findServiceOrder.findServiceOrderItems(serviceOrderId, request)));
			}

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findServiceOrderItems", false);

		} catch (Exception e) {

			ResponseUtils.buildReponseError(LOGGER, "findServiceOrderItems", ctx, e);

		} finally {
			
			JapeSession.close(hnd);

		}
		
	}
	
}
