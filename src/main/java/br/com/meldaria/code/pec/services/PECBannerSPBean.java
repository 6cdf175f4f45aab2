/*
 * Lists banners for the current company as an EJB session bean. listBanner opens a JapeSession,
 * runs the ControleUtils.verificacaoLicenca check and stores the CURRENTCODEMP company id as a
 * session property. It then runs the ListBanner use case over SkwBannerRepositoryImpl and writes
 * the list as JSON. Failures go to ResponseUtils.buildReponseError, and the session is closed in
 * finally.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.skw.banner.SkwBannerRepositoryImpl;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import io.codetec.pec.usecase.banner.ListBanner;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECBannerSPBean extends BaseSPBean implements SessionBean {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = new LogUtils(PECBannerSPBean.class).getLogger();

  public void listBanner(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;

    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listBanner", true);

      JsonObject requestBody = ctx.getJsonRequestBody();
      BigDecimal companyId = JsonUtils.getBigDecimal(requestBody, "CURRENTCODEMP");
      // The company id travels as a JapeSession property, not as an argument, because
      // ListBanner.listBanner takes none; it must be put before listBanner runs.
      JapeSession.putProperty("br.com.meldaria.code.pec.banner.listBanner.companyId", companyId);

      SkwBannerRepositoryImpl skwBannerRepositoryImpl = new SkwBannerRepositoryImpl();
      ListBanner listBanner = new ListBanner(skwBannerRepositoryImpl);
      ctx.setJsonResponse(ResponseUtils.buildListReponse(listBanner.listBanner()));

      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listBanner", false);
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "listBanner", ctx, e);
    } finally {
      JapeSession.close(hnd);
    }
  }
}
