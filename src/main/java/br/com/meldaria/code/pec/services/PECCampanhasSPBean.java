/*
 * Answers campaign list and single-campaign requests by calling static CampanhasHelper methods
 * directly, with no repository or use case object in between. Each method opens a JapeSession,
 * calls verificacaoLicenca, reads the JSON body, and writes the helper's result through
 * ResponseUtils.buildReponse. Exceptions become error responses, and the session is closed in
 * finally.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.helper.CampanhasHelper;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECCampanhasSPBean extends BaseSPBean implements SessionBean {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = new LogUtils(PECCampanhasSPBean.class).getLogger();

	public void campanhas(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();

			// PAGE and SIZE are passed unchanged to the helper, so any range or default handling
			// happens there.
			int page = JsonUtils.getInt(requestBody, "PAGE");
			int size = JsonUtils.getInt(requestBody, "SIZE");
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");

			// CODPARC only labels these log lines. It is not passed to the helper, so the listing
			// does not depend on it.
			LogUtils.buildLogInfo(LOGGER, codParc, "campanhas", true);


			ctx.setJsonResponse(ResponseUtils.buildReponse(CampanhasHelper.campanhas(page, size)));

			LogUtils.buildLogInfo(LOGGER, codParc, "campanhas", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "campanhas", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

	public void delatheCampanha(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();

			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codCampanha = JsonUtils.getBigDecimal(requestBody, "CODCPA");

			// The campaign code is the only required field. A null value stops the request before
			// the helper is called.
			if (codCampanha == null) {
				throw new MGEModelException("Por favor o código da campanha!");
			}

			LogUtils.buildLogInfo(LOGGER, codCampanha, "delatheCampanha", true);


			// The response carries whatever findCampanha returns for the given code.
			ctx.setJsonResponse(ResponseUtils.buildReponse(CampanhasHelper.findCampanha(codCampanha)));

			LogUtils.buildLogInfo(LOGGER, codCampanha, "delatheCampanha", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "delatheCampanha", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}

	}
}
