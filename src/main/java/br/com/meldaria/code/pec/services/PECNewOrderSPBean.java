/*
 * Exposes two service operations, calculate and sendNewOrder, over a shopping cart sent as JSON.
 * Each one opens a JapeSession, checks the license, logs the call and reads the cart from the
 * request's "REQUEST" member. It then hands the cart to SaveNewOrder inside a transaction block on
 * that session. SaveNewOrder runs first with the custom repository, and only when that throws
 * CustomDefaultResponseException is it rebuilt with the Skw repository and run again. Any other
 * failure is written to the response as an error and rethrown, and the session is closed in
 * finally.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.neworder.CustomNewOrderRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.neworder.SkwNewOrderRepositoryImpl;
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
import io.codetec.pec.usecase.neworder.SaveNewOrder;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECNewOrderSPBean extends BaseSPBean implements SessionBean {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = new LogUtils(PECNewOrderSPBean.class).getLogger();

	/**
	 * Calculates the cart without sending it; its block runs through execWithFakeTX, whereas
	 * sendNewOrder uses execWithTX.
	 */
	public void calculate(final ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;

		try{
			hnd = JapeSession.open();
			// The license check comes before the body is read, so a call that fails it never
			// parses the request.
			ControleUtils.verificacaoLicenca();
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "calculate", true);
			JsonObject requestBody = ctx.getJsonRequestBody();

			// Only the "REQUEST" object is mapped into ShoppingCart; any other top-level member of
			// the body is not read here.
			ShoppingCart shoppingCart = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), ShoppingCart.class);

			// Both repositories are built before the block and declared final so the anonymous
			// TXBlock can capture them, though a single call may use only one.
			final SkwNewOrderRepositoryImpl skwNewOrderRepositoryImpl = new SkwNewOrderRepositoryImpl();
			final CustomNewOrderRepositoryImpl customNewOrderRepositoryImpl = new CustomNewOrderRepositoryImpl();
			hnd.execWithFakeTX(new JapeSession.TXBlock() {
				public void doWithTx() throws Exception {

					try {
						SaveNewOrder save = new SaveNewOrder(customNewOrderRepositoryImpl);
						// A CustomDefaultResponseException from the custom repository leads to the
						// fallback below; any other exception leaves the block and reaches the
						// outer catch.
						ctx.setJsonResponse(ResponseUtils.buildReponse(save.calculate(shoppingCart)));
					} catch (CustomDefaultResponseException e) {
						// sem implementação customizada: usa o repositório padrão
						SaveNewOrder save = new SaveNewOrder(skwNewOrderRepositoryImpl);
						ctx.setJsonResponse(ResponseUtils.buildReponse(save.calculate(shoppingCart)));
					}

				}
			});
		}catch (Exception e){
			// The error response is written first, and throwMe then rethrows, so the caller also
			// receives the failure.
			ResponseUtils.buildReponseError(LOGGER, "calcularImpostos", ctx, e);
			MGEModelException.throwMe(e);
		}finally {
			JapeSession.close(hnd);
		}

	}

	/**
	 * Same flow as calculate, but it calls sendNewOrder on SaveNewOrder and runs the block through
	 * execWithTX.
	 */
	public void sendNewOrder(final ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;

		try{
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "sendNewOrder", true);
			JsonObject requestBody = ctx.getJsonRequestBody();

			ShoppingCart shoppingCart = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), ShoppingCart.class);

			final SkwNewOrderRepositoryImpl skwNewOrderRepositoryImpl = new SkwNewOrderRepositoryImpl();
			final CustomNewOrderRepositoryImpl customNewOrderRepositoryImpl = new CustomNewOrderRepositoryImpl();
			hnd.execWithTX(new JapeSession.TXBlock() {
				public void doWithTx() throws Exception {

					try {
						SaveNewOrder save = new SaveNewOrder(customNewOrderRepositoryImpl);
						ctx.setJsonResponse(ResponseUtils.buildReponse(save.sendNewOrder(shoppingCart)));
					} catch (CustomDefaultResponseException e) {
						// sem implementação customizada: usa o repositório padrão
						SaveNewOrder save = new SaveNewOrder(skwNewOrderRepositoryImpl);
						ctx.setJsonResponse(ResponseUtils.buildReponse(save.sendNewOrder(shoppingCart)));
					}

				}
			});
		}catch (Exception e){
			ResponseUtils.buildReponseError(LOGGER, "sendNewOrder", ctx, e);
			MGEModelException.throwMe(e);
		}finally {
			JapeSession.close(hnd);
		}

	}

}
