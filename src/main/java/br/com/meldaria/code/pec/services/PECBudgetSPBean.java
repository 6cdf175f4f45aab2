/*
 * Serves budget queries as an EJB session bean: a budget list driven by a SearchRequest, the
 * details and the items of one budget, and a printed report returned as Base64. Every method opens
 * a JapeSession, runs ControleUtils.verificacaoLicenca and logs against PecAuth.getCurrent(). It
 * then reads the JSON request, calls a ListBudget or FindBudget use case built over a repository,
 * and writes the JSON response. Exceptions go to ResponseUtils.buildReponseError, and the session
 * handle is closed in finally.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.order.CustomBudgetRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.budget.SkwBudgetRepositoryImpl;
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

import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.Base64Response;
import io.codetec.pec.usecase.budget.FindBudget;
import io.codetec.pec.usecase.budget.ListBudget;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECBudgetSPBean extends BaseSPBean implements SessionBean {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = new LogUtils(PECBudgetSPBean.class).getLogger();

  /**
   * Lists budgets by trying CustomBudgetRepositoryImpl first and falling back to
   * SkwBudgetRepositoryImpl only when the custom one throws CustomDefaultResponseException. Both
   * repositories are created up front, and the same SearchRequest from REQUEST goes to both
   * attempts.
   */
  public void listBudget(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;

    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listBudget", true);

      JsonObject requestBody = ctx.getJsonRequestBody();
      SearchRequest request = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);

      CustomBudgetRepositoryImpl customBudgetRepositoryImpl = new CustomBudgetRepositoryImpl();
      SkwBudgetRepositoryImpl skwBudgetRepositoryImpl = new SkwBudgetRepositoryImpl();
      ListBudget listBudget = null;

      // If the custom call throws, its buildReponse and setJsonResponse never run, so the fallback
      // writes the only response; any other exception type skips the fallback and goes to the
      // outer catch.
      try {
        listBudget = new ListBudget(customBudgetRepositoryImpl);
        ctx.setJsonResponse(ResponseUtils.buildReponse(listBudget.listBudget(request)));
      } catch (CustomDefaultResponseException e) {
        listBudget = new ListBudget(skwBudgetRepositoryImpl);
        ctx.setJsonResponse(ResponseUtils.buildReponse(listBudget.listBudget(request)));
      }

      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listBudget", false);
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "listBudget", ctx, e);
    } finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Returns one budget's details; NUNOTA is required, and a missing value throws inside the try so
   * it is reported like any other failure.
   */
  public void findBudgetDetails(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;

    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findBudgetDetails", true);

      JsonObject requestBody = ctx.getJsonRequestBody();
      BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
      if (invoiceId == null) {
        throw new MGEModelException("Por favor informe o pedido!");
      }

      SkwBudgetRepositoryImpl skwBudgetRepositoryImpl = new SkwBudgetRepositoryImpl();
      FindBudget findBudget = null;

      findBudget = new FindBudget(skwBudgetRepositoryImpl);
      ctx.setJsonResponse(ResponseUtils.buildReponse(findBudget.findBudgetDetails(invoiceId)));

      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findBudgetDetails", false);
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "findBudgetDetails", ctx, e);
    } finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Returns one budget's items from the NUNOTA id plus the REQUEST SearchRequest. REQUEST is
   * deserialised before the NUNOTA check, so a malformed REQUEST fails first even when NUNOTA is
   * also missing.
   */
  public void findBudgetItems(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;

    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findBudgetItems", true);

      JsonObject requestBody = ctx.getJsonRequestBody();
      SearchRequest request = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);
      BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
      if (invoiceId == null) {
        throw new MGEModelException("Por favor informe o pedido!");
      }

      SkwBudgetRepositoryImpl skwBudgetRepositoryImpl = new SkwBudgetRepositoryImpl();
      FindBudget findBudget = null;

      findBudget = new FindBudget(skwBudgetRepositoryImpl);
      ctx.setJsonResponse(ResponseUtils.buildReponse(findBudget.findBudgetItems(invoiceId, request)));

      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findBudgetItems", false);
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "findBudgetItems", ctx, e);
    } finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Prints the report for budget NUNOTA through ListBudget.printReport over the Skw repository,
   * wrapping the result in a Base64Response before serialising it.
   */
  public void printReport(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;

    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "printReport", true);

      JsonObject requestBody = ctx.getJsonRequestBody();
      BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
      if (invoiceId == null) {
        throw new MGEModelException("Por favor informe o pedido!");
      }

      SkwBudgetRepositoryImpl skwBudgetRepositoryImpl = new SkwBudgetRepositoryImpl();
      ListBudget listBudget = null;

      listBudget = new ListBudget(skwBudgetRepositoryImpl);
      ctx.setJsonResponse(ResponseUtils.buildReponse(Base64Response.builder(listBudget.printReport(invoiceId)).build()));

      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "printReport", false);
    } catch (Exception e) {
      // The check reads the cause of the cause. If either is null, the NullPointerException lands
      // in the inner catch, which answers with the plain error, so only the matching message leads
      // to the marker.
      try {
        // An empty report is answered with the [SEM_PAGINA] marker
        if (e.getCause().getCause().toString().contains("Nenhuma p\u00e1gina a apresentar")) {
          ResponseUtils.buildReponseError(LOGGER, "printReport", ctx, e);
          // Coming after buildReponseError, this is the last response written, so the marker
          // replaces anything the error helper set on the context.
          ctx.setJsonResponse(ResponseUtils.buildReponse("erro", "[SEM_PAGINA]"));
        } else {
          ResponseUtils.buildReponseError(LOGGER, "printReport", ctx, e);
        }
      } catch (Exception e2) {
        ResponseUtils.buildReponseError(LOGGER, "printReport", ctx, e);
      }
    } finally {
      JapeSession.close(hnd);
    }
  }
}
