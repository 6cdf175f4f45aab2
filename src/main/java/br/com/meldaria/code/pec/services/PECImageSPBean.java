/*
 * Returns, wrapped in a Base64Response, the result of the GetImage use case for a given ORIGIN and
 * PK. The call opens a Jape session, calls ControleUtils.verificacaoLicenca, and logs start and
 * end against PecAuth.getCurrent(). It parses the body and runs the use case over a
 * SkwImageRepositoryImpl. Any exception goes to buildReponseError, and finally closes the session.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.skw.commons.images.SkwImageRepositoryImpl;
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

import io.codetec.pec.domain.entity.shared.commons.Base64Response;
import io.codetec.pec.domain.entity.shared.commons.enums.ImageOriginEnum;
import io.codetec.pec.usecase.commons.image.GetImage;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECImageSPBean extends BaseSPBean implements SessionBean {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = new LogUtils(PECImageSPBean.class).getLogger();

	public void getImage(ServiceContext ctx) throws Exception {
		SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "getImage", true);

			JsonObject requestBody = ctx.getJsonRequestBody();
			// ORIGIN must name an ImageOriginEnum constant. A null or unknown value makes valueOf
			// throw, and the outer catch handles it.
			ImageOriginEnum origin = ImageOriginEnum.valueOf(JsonUtils.getString(requestBody, "ORIGIN"));
			Object pk = null;
			// If reading PK as a number throws, PK is re-read as a JSON array, so pk holds either
			// a BigDecimal or an array and GetImage receives it as a plain Object.
			try {
				pk = JsonUtils.getBigDecimal(requestBody, "PK");
			} catch (Exception e) {
				pk = JsonUtils.getJsonArray(requestBody, "PK");
			}
			SkwImageRepositoryImpl skwImageRepositoryImpl = new SkwImageRepositoryImpl();
			GetImage getImage = null;
			// The repository and the use case are created fresh on each call; nothing is kept
			// between requests.
			getImage = new GetImage(skwImageRepositoryImpl);

			ctx.setJsonResponse(ResponseUtils.buildReponse(Base64Response.builder(getImage.getImage(pk, origin)).build()));

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "getImage", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "getImage", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}
}
