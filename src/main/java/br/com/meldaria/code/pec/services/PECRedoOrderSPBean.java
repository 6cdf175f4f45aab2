/*
 * Serves redo-order requests as a session bean. Each method opens a JapeSession, checks the
 * license, reads the request from the ServiceContext, builds a repository adapter, wraps it in an
 * io.codetec use case and writes the use case's result as the JSON response. Every exception is
 * caught and turned into an error response through ResponseUtils, and the session is closed in
 * finally. Log calls pass PecAuth.getCurrent() as their context value.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.neworder.CustomNewOrderRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.neworder.SkwNewOrderRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.order.SkwOrderRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.redoorder.SkwRedoOrderRepositoryImpl;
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
import io.codetec.pec.usecase.neworder.ListNewOrder;
import io.codetec.pec.usecase.order.FindOrder;
import io.codetec.pec.usecase.redoorder.FindRedoOrder;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECRedoOrderSPBean extends BaseSPBean implements SessionBean {

	private static final Logger LOGGER = new LogUtils(PECRedoOrderSPBean.class).getLogger();

	/**
	 * Loads the details of the order identified by NUNOTA, which is required, through
	 * FindRedoOrder backed by the Skw redo-order repository.
	 */
	public void findRedoOrder(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findRedoOrder", true);

			final JsonObject requestBody = ctx.getJsonRequestBody();

			BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");

			if (invoiceId == null)
				throw new MGEModelException("Por favor informe o pedido!");

			final SkwRedoOrderRepositoryImpl redoOrderRepositoryImpl = new SkwRedoOrderRepositoryImpl();

			final FindRedoOrder findRedoOrder = new FindRedoOrder(redoOrderRepositoryImpl);

			ctx.setJsonResponse(ResponseUtils.buildReponse(findRedoOrder.findOrderDetails(invoiceId)));
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findRedoOrder", false);
		} catch (Exception exception) {
			ResponseUtils.buildReponseError(LOGGER, "findRedoOrder", ctx, exception);
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * Lists the items of order NUNOTA through FindOrder, passing along the SearchRequest parsed
	 * from REQUEST.
	 */
	public void findOrderItems(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findOrderItems", true);

			final JsonObject requestBody = ctx.getJsonRequestBody();

			// REQUEST is parsed before NUNOTA is validated, so a malformed REQUEST fails first
			// even when NUNOTA is missing.
			SearchRequest request = ResponseUtils.getGson()
					.fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);

			BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");

			if (invoiceId == null)
				throw new MGEModelException("Por favor informe o pedido!");

			final SkwOrderRepositoryImpl skwOrderRepositoryImpl = new SkwOrderRepositoryImpl();

			FindOrder findOrder = null;

			findOrder = new FindOrder(skwOrderRepositoryImpl);

			ctx.setJsonResponse(ResponseUtils.buildReponse(findOrder.findOrderItems(invoiceId, request)));
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findOrderItems", false);
		} catch (Exception exception) {
			ResponseUtils.buildReponseError(LOGGER, "findOrderItems", ctx, exception);
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * Lists the filters required for a new order, trying the custom repository first and falling
	 * back to the Skw one.
	 */
	public void listRequiredFilters(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listRequiredFilters", true);

			// Both repositories are built up front, although the Skw one is used only on fallback.
			final SkwNewOrderRepositoryImpl skwNewOrderRepositoryImpl = new SkwNewOrderRepositoryImpl();

			final CustomNewOrderRepositoryImpl customNewOrderRepositoryImpl = new CustomNewOrderRepositoryImpl();

			ListNewOrder listOrder = null;

			try {
				listOrder = new ListNewOrder(customNewOrderRepositoryImpl);

				ctx.setJsonResponse(ResponseUtils.buildListReponse(listOrder.listRequiredFilters()));
			} catch (CustomDefaultResponseException e) {
				listOrder = new ListNewOrder(skwNewOrderRepositoryImpl);

				ctx.setJsonResponse(ResponseUtils.buildListReponse(listOrder.listRequiredFilters()));
			}

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listRequiredFilters", false);

		} catch (Exception exception) {
			ResponseUtils.buildReponseError(LOGGER, "listRequiredFilters", ctx, exception);
		} finally {
			JapeSession.close(hnd);
		}
	}
}
