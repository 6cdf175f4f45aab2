/*
 * Looks up the layout for a company. CURRENTCODEMP from the JSON body goes to the FindLayout use
 * case, which runs over a SkwLayoutRepositoryImpl, and its result becomes the response. The call
 * uses the same frame as the other beans: open the session, call verificacaoLicenca, log against
 * PecAuth.getCurrent(), send errors to buildReponseError, and close the session in finally.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.skw.layout.SkwLayoutRepositoryImpl;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.core.JapeSession.SessionHandle;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import io.codetec.pec.usecase.layout.FindLayout;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECLayoutSPBean extends BaseSPBean implements SessionBean {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = new LogUtils(PECAccessControlUserSPBean.class).getLogger();

	public void findLayout(ServiceContext ctx) throws Exception {
		SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			// The start entry is written before the body is parsed, so even a request that fails
			// while parsing has been logged.
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findLayout", true);

			JsonObject requestBody = ctx.getJsonRequestBody();

			BigDecimal idCompany = JsonUtils.getBigDecimal(requestBody, "CURRENTCODEMP");

			SkwLayoutRepositoryImpl layoutRepositoryImpl = new SkwLayoutRepositoryImpl();
			FindLayout findLayout = new FindLayout(layoutRepositoryImpl);

			// Whatever find returns is wrapped directly by buildReponse; no reshaping happens
			// here.
			ctx.setJsonResponse(ResponseUtils.buildReponse(findLayout.find(idCompany)));
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findLayout", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "findLayout", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}
}
