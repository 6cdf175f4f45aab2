/*
 * Serves the order-editing endpoints. Each public method follows the same path: it opens a
 * JapeSession, runs the license check, and logs entry. It then reads NUNOTA, and REQUEST where
 * needed, from the JSON body, wraps a repository adapter in a use case, and writes the use-case
 * result into the context as the JSON response. Failures are caught and turned into an error
 * response by ResponseUtils, and the session handle is closed in finally on every path. Saving
 * runs inside execWithTX, while calculation runs inside execWithFakeTX.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.neworder.CustomNewOrderRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.editorder.SkwEditOrderRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.neworder.SkwNewOrderRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.order.SkwOrderRepositoryImpl;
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

import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.usecase.editorder.FindEditOrder;
import io.codetec.pec.usecase.editorder.SaveEditOrder;
import io.codetec.pec.usecase.neworder.ListNewOrder;
import io.codetec.pec.usecase.order.FindOrder;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECEditOrderSPBean extends BaseSPBean implements SessionBean {

	/**
	 * Shared by every endpoint, both for the entry and exit logs and for the error responses built
	 * by ResponseUtils.
	 */
	private static final Logger LOGGER = new LogUtils(PECEditOrderSPBean.class).getLogger();

	/**
	 * Needs NUNOTA in the body and answers with the order details that FindEditOrder reads through
	 * SkwEditOrderRepositoryImpl.
	 */
	public void findEditOrder(ServiceContext ctx) throws Exception {

		// Declared null outside the try so that the finally block has a variable to pass even when
		// JapeSession.open throws.
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			// Runs before the body is read, so a failed license check goes straight to the catch
			// block and no request data is parsed.
			ControleUtils.verificacaoLicenca();

			// The flag true marks the entry log; the matching false call is reached only when the
			// response was set without an exception.
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findEditOrder", true);

			JsonObject requestBody = ctx.getJsonRequestBody();
			BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
			// A missing NUNOTA raises a model exception that the catch below turns into an error
			// response.
			if (invoiceId == null) throw new MGEModelException("Por favor informe o pedido!");

			SkwEditOrderRepositoryImpl editOrderRepository = new SkwEditOrderRepositoryImpl();
			FindEditOrder findEditOrder = new FindEditOrder(editOrderRepository);

			ctx.setJsonResponse(ResponseUtils.buildReponse(findEditOrder.findOrderDetails(invoiceId)));
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findEditOrder", false);

		} catch (Exception e) {
			// The exception is not rethrown, so callers see a normal return carrying an error
			// payload, despite the throws clause.
			ResponseUtils.buildReponseError(LOGGER, "findEditOrder", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

	public void findOrderItems(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findOrderItems", true);

			JsonObject requestBody = ctx.getJsonRequestBody();
			// The SearchRequest is not null-checked here and is passed as-is to findOrderItems
			// together with the invoice id.
			SearchRequest request = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);
			BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
			if (invoiceId == null) throw new MGEModelException("Por favor informe o pedido!");

			SkwOrderRepositoryImpl skwOrderRepositoryImpl = new SkwOrderRepositoryImpl();
			FindOrder findOrder = null;
			findOrder = new FindOrder(skwOrderRepositoryImpl);

			ctx.setJsonResponse(ResponseUtils.buildReponse(findOrder.findOrderItems(invoiceId, request)));
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findOrderItems", false);

		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "findOrderItems", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

	public void listRequiredFilters(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listRequiredFilters", true);

			ctx.getJsonRequestBody();

			SkwNewOrderRepositoryImpl skwNewOrderRepositoryImpl = new SkwNewOrderRepositoryImpl();
			CustomNewOrderRepositoryImpl customNewOrderRepositoryImpl = new CustomNewOrderRepositoryImpl();
			ListNewOrder listOrder = null;
			// Tries the custom repository first. Only a CustomDefaultResponseException switches to
			// the standard Skw repository; any other exception skips the fallback and reaches the
			// outer catch.
			try {
				listOrder = new ListNewOrder(customNewOrderRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildListReponse(listOrder.listRequiredFilters()));
			} catch (CustomDefaultResponseException e) {
				listOrder = new ListNewOrder(skwNewOrderRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildListReponse(listOrder.listRequiredFilters()));
			}
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listRequiredFilters", false);

		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "listRequiredFilters", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

	public void saveEditOrder(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "saveEditOrder", true);

			JsonObject requestBody = ctx.getJsonRequestBody();

			ShoppingCart shoppingCart = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), ShoppingCart.class);
			BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
			if (invoiceId == null) throw new MGEModelException("Por favor informe o pedido!");
			// A null cart is rejected here, whereas calculateEditOrder passes its cart on
			// unchecked.
			if (shoppingCart == null) throw new MGEModelException("Informe os itens do pedido.");

			SkwEditOrderRepositoryImpl editOrderRepositoryImpl = new SkwEditOrderRepositoryImpl();

			// The save and the setting of the response happen inside the transaction block, so if
			// saveEditOrder throws, no success response is set. The anonymous class captures ctx,
			// invoiceId, shoppingCart and the repository, which therefore must stay effectively
			// final.
			hnd.execWithTX(new JapeSession.TXBlock() {
				public void doWithTx() throws Exception {
					SaveEditOrder saveEditOrder = new SaveEditOrder(editOrderRepositoryImpl);
					ctx.setJsonResponse(ResponseUtils.buildReponse(saveEditOrder.saveEditOrder(invoiceId, shoppingCart)));
				}
			});

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "saveEditOrder", false);

		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "saveEditOrder", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * Takes the same NUNOTA and REQUEST input as saveEditOrder and answers with the calculated
	 * order, but it writes no exit log on success.
	 */
	public void calculateEditOrder(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "calculateEditOrder", true);

			JsonObject requestBody = ctx.getJsonRequestBody();

			BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
			if (invoiceId == null) throw new MGEModelException("Por favor informe o pedido!");
			ShoppingCart shoppingCart = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), ShoppingCart.class);

			SkwEditOrderRepositoryImpl skwEditOrderRepositoryImpl = new SkwEditOrderRepositoryImpl();
			// Uses execWithFakeTX where saveEditOrder uses execWithTX, and builds the use case
			// inside the block.
			hnd.execWithFakeTX(new JapeSession.TXBlock() {
				public void doWithTx() throws Exception {
					SaveEditOrder save = new SaveEditOrder(skwEditOrderRepositoryImpl);
					ctx.setJsonResponse(ResponseUtils.buildReponse(save.calculateEditOrder(invoiceId, shoppingCart)));
				}
			});

		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "calculateEditOrder", ctx, e);
			// Unlike the other endpoints, also hands the exception to MGEModelException.throwMe
			// after the error response is built. The finally block still closes the session.
			MGEModelException.throwMe(e);
		} finally {
			JapeSession.close(hnd);
		}
	}
}
