/*
 * Exposes two service operations that read a JSON request from the ServiceContext, pass it to a
 * use case built over a new SkwCallRepositoryImpl, and write the use case's result back as the
 * JSON response. Each method opens a JapeSession first and closes it in finally, so the handle is
 * released whether the call succeeds or fails. Any exception, including the validation error
 * raised for a missing call, is caught and turned into an error response by ResponseUtils instead
 * of being thrown to the caller.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.skw.call.SkwCallRepositoryImpl;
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
import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.call.Call;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.usecase.call.ListCall;
import io.codetec.pec.usecase.call.SaveCall;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECCallSPBean extends BaseSPBean implements SessionBean {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by both methods for the paired start and end log lines.
	 */
	private static final Logger LOGGER = new LogUtils(PECCallSPBean.class).getLogger();

	public void listCall(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			// Runs before the body is read. If verificacaoLicenca throws, the catch block builds
			// the error response and nothing after this line runs.
			ControleUtils.verificacaoLicenca();
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listCall", true);

			JsonObject requestBody = ctx.getJsonRequestBody();
			// The "REQUEST" object is deserialized with the Gson instance from ResponseUtils, so
			// field mapping follows that shared configuration.
			SearchRequest request = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"),
					SearchRequest.class);

			SkwCallRepositoryImpl skwCallRepositoryImpl = new SkwCallRepositoryImpl();

			ListCall listCall = null;
			listCall = new ListCall(skwCallRepositoryImpl);

			ctx.setJsonResponse(ResponseUtils.buildReponse(listCall.listCall(request)));

			// The closing log line, flagged false, is written only when the use case and response
			// building finish without an exception.
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listCall", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "listCall", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}

	}

	public void saveCall(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "saveCall", true);
			JsonObject requestBody = ctx.getJsonRequestBody();

			Call call = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "CHAMADO"), Call.class);

			// A null Call or one with an empty situation is rejected before the repository is
			// created, so SaveCall never receives it. The exception lands in the catch below and
			// its message becomes the error response.
			if (call == null || StringUtils.isEmpty(call.getSituation())) {
				throw new MGEModelException("Por favor informe o chamado!");
			}

			SkwCallRepositoryImpl skwCallRepositoryImpl = new SkwCallRepositoryImpl();

			SaveCall saveCall = null;
			saveCall = new SaveCall(skwCallRepositoryImpl);

			// The response is whatever saveCall returns, wrapped by buildReponse. No fixed success
			// message is added here.
			ctx.setJsonResponse(ResponseUtils.buildReponse(saveCall.saveCall(call)));

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "saveCall", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "saveCall", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}

	}

}
