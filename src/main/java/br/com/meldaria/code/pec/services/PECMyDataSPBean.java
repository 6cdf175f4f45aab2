/*
 * Serves the PECMyDataSP calls. Each one opens a JapeSession, calls
 * ControleUtils.verificacaoLicenca and logs entry through LogUtils with PecAuth.getCurrent(). The
 * work goes to one of two places: the UpdateMyData use case over a new SkwMyDataRepositoryImpl for
 * the image and the password, or a SkwMyDataHelper built from the user, partner and contact codes
 * for profile data. Every call builds its own repository or helper, so requests share only the
 * static logger. Failures become an error response through ResponseUtils.buildReponseError and are
 * not rethrown. The session is closed in finally.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.skw.authentication.model.SkwMyData;
import br.com.meldaria.code.pec.adapter.skw.mydata.SkwMyDataRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.mydata.helper.SkwMyDataHelper;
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

import io.codetec.pec.domain.entity.mydata.MyDataChangePassword;
import io.codetec.pec.usecase.mydata.UpdateMyData;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECMyDataSPBean extends BaseSPBean implements SessionBean {
  private static final long serialVersionUID = 1L;
  // Log
  private static final Logger LOGGER = new LogUtils(PECMyDataSPBean.class).getLogger();

  public void updateImage(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      // The true flag marks the entry log; the matching false log is written only after the
      // response is set, so it is skipped when an exception occurs.
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "updateImage", true);

      final JsonObject requestBody = ctx.getJsonRequestBody();
      final BigDecimal idPartner = JsonUtils.getBigDecimal(requestBody, "CODPARC");
      final BigDecimal idContact = JsonUtils.getBigDecimal(requestBody, "CODCONTATO");
      final BigDecimal idUser = JsonUtils.getBigDecimal(requestBody, "CODUSU");
      // FOTO is read as a plain string and not validated here; only the three codes below are
      // required.
      final String image = JsonUtils.getString(requestBody, "FOTO");

      if (idPartner == null)
        throw new MGEModelException("Por favor informe o parceiro!");

      if (idContact == null)
        throw new MGEModelException("Por favor informe o parceiro!");

      if (idUser == null)
        throw new MGEModelException("Por favor informe o usuário!");

      // UpdateMyData.updateImage receives only the image, so the user code travels as a
      // JapeSession property under this key. It is put before the call so that anything reading
      // the key during updateImage sees it.
      JapeSession.putProperty("br.com.meldaria.code.pec.mydata.updateimage.iduser", idUser);
      SkwMyDataRepositoryImpl skwMyDataRepositoryImpl = new SkwMyDataRepositoryImpl();
      UpdateMyData updateMyData = new UpdateMyData(skwMyDataRepositoryImpl);
      ctx.setJsonResponse(ResponseUtils.buildReponse(updateMyData.updateImage(image)));
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "updateImage", false);
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "updateImage", ctx, e);
    } finally {
      JapeSession.close(hnd);
    }
  }

  public void updateMyData(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "updateMyData", true);

      final JsonObject requestBody = ctx.getJsonRequestBody();
      final BigDecimal idPartner = JsonUtils.getBigDecimal(requestBody, "CODPARC");
      final BigDecimal idContact = JsonUtils.getBigDecimal(requestBody, "CODCONTATO");
      final BigDecimal idUser = JsonUtils.getBigDecimal(requestBody, "CODUSU");
      // Mapping happens before the checks; the three codes are checked first, and then an absent
      // MEUSDADOS payload (null myData) is rejected.
      final SkwMyData myData = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "MEUSDADOS"), SkwMyData.class);

      if (idPartner == null)
        throw new MGEModelException("Por favor informe o parceiro!");

      if (idContact == null)
        throw new MGEModelException("Por favor informe o parceiro!");

      if (idUser == null)
        throw new MGEModelException("Por favor informe o usuário!");

      if (myData == null)
        throw new MGEModelException("Por favor informe os dados a serem atualizados");

      SkwMyDataHelper skwMyDataHelper = new SkwMyDataHelper(idUser, idPartner, idContact);
      skwMyDataHelper.updateMyData(myData);
      ctx.setJsonResponse(ResponseUtils.buildReponse(skwMyDataHelper.updateMyData(myData)));
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "updateMyData", false);
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "updateMyData", ctx, e);
    } finally {
      JapeSession.close(hnd);
    }
  }

  public void changePassword(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "changePassword", true);

      final JsonObject requestBody = ctx.getJsonRequestBody();
      // No codes are read here. The ALTERARSENHA payload alone is mapped onto MyDataChangePassword
      // and passed to the use case without a null check, and its return value becomes the
      // response.
      final MyDataChangePassword changePassword = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "ALTERARSENHA"), MyDataChangePassword.class);

      SkwMyDataRepositoryImpl skwMyDataRepositoryImpl = new SkwMyDataRepositoryImpl();
      UpdateMyData updateMyData = new UpdateMyData(skwMyDataRepositoryImpl);
      ctx.setJsonResponse(ResponseUtils.buildReponse(updateMyData.changePassword(changePassword)));
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "changePassword", false);
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "changePassword", ctx, e);
    } finally {
      JapeSession.close(hnd);
    }
  }

}
