/*
 * Returns the value of ImagemHelper.baixarImagem for an ORIGEM and PK under the "imagem" key of
 * the response. It uses the same session, verificacaoLicenca and error-response frame as the other
 * beans, with log and error entries tagged "campanhas".
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.enums.OrigemImagemEnum;
import br.com.meldaria.code.pec.helper.ImagemHelper;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.core.JapeSession.SessionHandle;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECImagensSPBean extends BaseSPBean implements SessionBean {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = new LogUtils(PECImagensSPBean.class).getLogger();

	public void get(ServiceContext ctx) throws Exception {
		SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();
			// ORIGEM must name an OrigemImagemEnum constant; otherwise valueOf throws into the
			// outer catch.
			OrigemImagemEnum origem = OrigemImagemEnum.valueOf(JsonUtils.getString(requestBody, "ORIGEM"));
			Object pk = null;
			// PK is tried as a number first and falls back to a JSON array when that read throws,
			// so the helper receives either form.
			try {
				pk = JsonUtils.getBigDecimal(requestBody, "PK");
			} catch (Exception e) {
				pk = JsonUtils.getJsonArray(requestBody, "PK");
			}
			// Logging starts only after ORIGEM and PK are parsed, so a bad ORIGEM produces an
			// error response with no start entry.
			LogUtils.buildLogInfo(LOGGER, origem, "campanhas", true);

			ctx.setJsonResponse(ResponseUtils.buildReponse("imagem", ImagemHelper.baixarImagem(origem, pk)));
			LogUtils.buildLogInfo(LOGGER, origem, "campanhas", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "campanhas", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}
}
