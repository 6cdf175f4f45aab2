/*
 * Serves the FAQ endpoints: a paged FAQ list narrowed by an optional FILTRO object, and the list
 * of categories, both obtained from FaqHelper. Each method opens a JapeSession, checks the
 * license, logs without a user name, sets the JSON response, and closes the session in finally.
 * Errors are converted into an error response instead of being thrown.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.helper.FaqHelper;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

/**
 * EJB Stateless: PECFaqS
 */
public class PECFaqSPBean extends BaseSPBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = new LogUtils(PECControleSPBean.class).getLogger();

	/**
	 * API para buscar uma lista paginada de faqs
	 */
	public void listarFaqs(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			// An empty string stands in for the user here. Because entry is logged before the
			// license check, a license failure still leaves an entry log line.
			LogUtils.buildLogInfo(LOGGER, "", "listarFaqs", true);

			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();

			// PAGE and SIZE are handed straight to FaqHelper with no range check in this method.
			int page = JsonUtils.getInt(requestBody, "PAGE");
			int size = JsonUtils.getInt(requestBody, "SIZE");
			// FILTRO is passed to FaqHelper without a null substitute, unlike listarFichas, which
			// creates an empty Filtro.
			Filtro filtro = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "FILTRO"), Filtro.class);

			ctx.setJsonResponse(ResponseUtils.buildReponse(FaqHelper.listaFaqs(page, size, filtro)));

			LogUtils.buildLogInfo(LOGGER, "", "listarFaqs", false);
		} catch (Exception e) {
			// Swallows the exception after building the error response, so the caller gets a
			// normal return.
			ResponseUtils.buildReponseError(LOGGER, "listarFaqs", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * API para buscar uma lista de categorias
	 */
	public void listarCategorias(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();

			ctx.getJsonRequestBody();

			LogUtils.buildLogInfo(LOGGER, "", "listarCategorias", true);
			ctx.setJsonResponse(ResponseUtils.buildListReponse(FaqHelper.listaCategorias()));
			LogUtils.buildLogInfo(LOGGER, "", "listarCategorias", false);

		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "listarCategorias", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

}
