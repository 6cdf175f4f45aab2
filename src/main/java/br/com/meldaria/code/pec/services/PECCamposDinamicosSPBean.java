/*
 * Imports options for one dynamic field, identified by "nuCampo" in the JSON body, inside a
 * JapeSession that is closed in finally. Unlike the other service beans shown, it does not call
 * verificacaoLicenca, and it sets no JSON response when it succeeds.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.helper.CamposDinamicosHelper;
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

public class PECCamposDinamicosSPBean extends BaseSPBean implements SessionBean {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = new LogUtils(PECCamposDinamicosSPBean.class).getLogger();

	public void importarOpcoesCampo(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();

			JsonObject requestBody = ctx.getJsonRequestBody();
			BigDecimal nuCampo = JsonUtils.getBigDecimal(requestBody, "nuCampo");

			LogUtils.buildLogInfo(LOGGER, nuCampo, "importarOpcoesCampo", true);

			// A null nuCampo silently skips the import, and the start and end log lines are still
			// written with the null value.
			if(nuCampo != null) {
				CamposDinamicosHelper.importarOpcoesCampo(nuCampo);
			}

			LogUtils.buildLogInfo(LOGGER, nuCampo, "importarOpcoesCampo", false);


		} catch (Exception e) {
			MGEModelException.throwMe(e);
			ResponseUtils.buildReponseError(LOGGER, "importarOpcoesCampo", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

}
