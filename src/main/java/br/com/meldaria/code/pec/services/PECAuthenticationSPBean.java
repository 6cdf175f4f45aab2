/*
 * Serves the authentication endpoints as an EJB session bean: e-mail login, password recovery,
 * setting a new password from a key, changing a password and recording a contact's last login.
 * Each method follows the same frame. It opens a JapeSession, runs a check, reads fields from the
 * JSON request body, delegates to SkwAuthenticationHelper or to a SaveAuthentication use case over
 * SkwAuthenticationRepositoryImpl, and writes the result to the context as JSON. Exceptions are
 * caught and passed to ResponseUtils.buildReponseError with the operation name, and the session
 * handle is closed in finally.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.skw.authentication.SkwAuthenticationRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.authentication.helper.SkwAuthenticationHelper;
import br.com.meldaria.code.pec.adapter.skw.authentication.model.SkwMyData;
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

import io.codetec.pec.domain.entity.authentication.ChangePassword;
import io.codetec.pec.domain.entity.authentication.NewPassword;
import io.codetec.pec.domain.entity.authentication.RecoverPassword;
import io.codetec.pec.usecase.authentication.SaveAuthentication;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECAuthenticationSPBean extends BaseSPBean implements SessionBean {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = 1L;

  /**
   * Shared by every method, each of which logs once with true before its work and once with false
   * after it.
   */
  private static final Logger LOGGER = new LogUtils(PECAuthenticationSPBean.class).getLogger();

  /**
   * Logs a user in by e-mail. EMAIL is required, while CODPARC and CODCONTATO are read as
   * BigDecimal values and passed to SkwAuthenticationHelper.login as they are, possibly null; the
   * returned SkwMyData is converted with toMyData before serialising.
   */
  public void login(ServiceContext ctx) throws Exception {
    // Declared outside the try so finally can close it; if JapeSession.open fails it is still null
    // when close receives it.
    JapeSession.SessionHandle hnd = null;

    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      JsonObject requestBody = ctx.getJsonRequestBody();

      String email = JsonUtils.getString(requestBody, "EMAIL");
      BigDecimal partnerId = JsonUtils.getBigDecimal(requestBody, "CODPARC");
      BigDecimal contactId = JsonUtils.getBigDecimal(requestBody, "CODCONTATO");

      // Throwing inside the try sends a missing e-mail through the same catch as any other
      // failure.
      if (email == null) {
        throw new MGEModelException("Por favor informe o e-mail!");
      }

      // The e-mail is the log subject here, where the other methods log PecAuth.getCurrent().
      LogUtils.buildLogInfo(LOGGER, email, "login", true);

      SkwMyData myData = SkwAuthenticationHelper.login(email, partnerId, contactId);

      ctx.setJsonResponse(ResponseUtils.buildReponse(myData.toMyData()));

      LogUtils.buildLogInfo(LOGGER, email, "login", false);
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "login", ctx, e);
    } finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Starts password recovery: the REQUEST member is deserialised with the shared Gson into
   * RecoverPassword, then given the company id from the top-level CURRENTCODEMP field before
   * SaveAuthentication.recoverPassword runs.
   */
  public void passwordRecovery(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;

    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "passwordRecovery", true);
      JsonObject requestBody = ctx.getJsonRequestBody();
      RecoverPassword recoverPassword = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), RecoverPassword.class);

      BigDecimal companyId = JsonUtils.getBigDecimal(requestBody, "CURRENTCODEMP"); // CurrentCodEmp
      // recoverPassword is used without a null check, so REQUEST must deserialise to an object.
      recoverPassword.setCompanyId(companyId);

      SkwAuthenticationRepositoryImpl authenticationRepositoryImpl = new SkwAuthenticationRepositoryImpl();
      SaveAuthentication saveAuthentication = null;

      saveAuthentication = new SaveAuthentication(authenticationRepositoryImpl);
      ctx.setJsonResponse(ResponseUtils.buildReponse(saveAuthentication.recoverPassword(recoverPassword)));

      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "passwordRecovery", false);
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "passwordRecovery", ctx, e);
    } finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Sets a new password: SENHA and CHAVE are read as strings, packed into a NewPassword through
   * its builder with the key first, and passed to SaveAuthentication.newPassword.
   */
  public void newPassword(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;

    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "newPassord", true);

      JsonObject requestBody = ctx.getJsonRequestBody();
      String password = JsonUtils.getString(requestBody, "SENHA");
      String key = JsonUtils.getString(requestBody, "CHAVE");

      SkwAuthenticationRepositoryImpl authenticationRepositoryImpl = new SkwAuthenticationRepositoryImpl();
      SaveAuthentication saveAuthentication = null;

      NewPassword newPassword = NewPassword.builder(key, password).build();

      saveAuthentication = new SaveAuthentication(authenticationRepositoryImpl);
      ctx.setJsonResponse(ResponseUtils.buildReponse(saveAuthentication.newPassword(newPassword)));

      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "newPassord", false);
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "newPassord", ctx, e);
    } finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Changes a password from the TROCASENHA object alone, deserialised into ChangePassword.
   */
  public void changePassword(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;

    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "changePassword", true);

      JsonObject requestBody = ctx.getJsonRequestBody();
      ChangePassword changePassword = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "TROCASENHA"), ChangePassword.class);

      SkwAuthenticationRepositoryImpl authenticationRepositoryImpl = new SkwAuthenticationRepositoryImpl();
      SaveAuthentication saveAuthentication = null;

      saveAuthentication = new SaveAuthentication(authenticationRepositoryImpl);
      ctx.setJsonResponse(ResponseUtils.buildReponse(saveAuthentication.changePassword(changePassword)));

      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "changePassword", false);
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "changePassword", ctx, e);
    } finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Records a contact's last login from CODPARC, CODCTT and CODUSU. It calls setupContext(ctx)
   * where the other methods call ControleUtils.verificacaoLicenca, reads the contact under CODCTT
   * instead of the CODCONTATO key used by login, and sets no JSON response on success.
   */
  public void updateLastContactLogin(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;

    try {
      hnd = JapeSession.open();
      setupContext(ctx);

      JsonObject requestBody = ctx.getJsonRequestBody();
      BigDecimal partnerId = JsonUtils.getBigDecimal(requestBody, "CODPARC");
      BigDecimal contactId = JsonUtils.getBigDecimal(requestBody, "CODCTT");
      BigDecimal userId = JsonUtils.getBigDecimal(requestBody, "CODUSU");

      // The log subject joins partner and contact with a hyphen: partner 10 and contact 3 give
      // 10-3, and a missing contact gives 10-null.
      LogUtils.buildLogInfo(LOGGER, partnerId + "-" + contactId, "updateLastContactLogin", true);

      SkwAuthenticationHelper.updateLastContactLogin(userId, partnerId, contactId);

      LogUtils.buildLogInfo(LOGGER, partnerId + "-" + contactId, "updateLastContactLogin", false);
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "updateLastContactLogin", ctx, e);
    } finally {
      JapeSession.close(hnd);
    }
  }
}
