/*
 * Implements the new-budget calls on SkwNewBudgetRepositoryImpl and three use cases. ListNewBudget
 * serves the form and its field options. SaveNewBudget calculates or sends a ShoppingCart read
 * from the REQUEST key. FindNewBudget returns a report wrapped in Base64Response. Every call opens
 * a JapeSession, runs ControleUtils.verificacaoLicenca and logs entry through LogUtils. The two
 * SaveNewBudget calls run inside a TXBlock on the session handle and also pass the exception to
 * MGEModelException.throwMe after building the error response. findBudgetReport handles a report
 * without pages separately.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.skw.newbudget.SkwNewBudgetRepositoryImpl;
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

import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.domain.entity.shared.commons.Base64Response;
import io.codetec.pec.usecase.newbudget.FindNewBudget;
import io.codetec.pec.usecase.newbudget.ListNewBudget;
import io.codetec.pec.usecase.newbudget.SaveNewBudget;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECNewBudgetSPBean extends BaseSPBean implements SessionBean {
  private static final long serialVersionUID = 1L;
  // Log
  private static final Logger LOGGER = new LogUtils(PECNewBudgetSPBean.class).getLogger();

  public void listBudgetForm(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listBudgetForm", true);
      
      // A new repository and use case are created on each call; listBudgetForm takes no input, so
      // the request body is never read.
      final SkwNewBudgetRepositoryImpl skwNewBudgetRepositoryImpl = new SkwNewBudgetRepositoryImpl();
      ListNewBudget listNewBudget = null;
      listNewBudget = new ListNewBudget(skwNewBudgetRepositoryImpl);
      // The result goes through buildListReponse, the list wrapper also used by
      // listBudgetFormOptions, while the other calls use buildReponse.
      ctx.setJsonResponse(ResponseUtils.buildListReponse(listNewBudget.listBudgetForm()));
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listBudgetForm", false);
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "listBudgetForm", ctx, e);
    } finally {
      JapeSession.close(hnd);
    }
  }

  public void listBudgetFormOptions(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listBudgetFormOptions", true);
      
      final JsonObject requestBody = ctx.getJsonRequestBody();
      // IDFIELD selects whose options are listed; it is not checked for null before it reaches
      // listBudgetFormOptions.
      final BigDecimal idField = JsonUtils.getBigDecimal(requestBody, "IDFIELD");

      final SkwNewBudgetRepositoryImpl skwNewBudgetRepositoryImpl = new SkwNewBudgetRepositoryImpl();
      ListNewBudget listNewBudget = null;
      listNewBudget = new ListNewBudget(skwNewBudgetRepositoryImpl);
      ctx.setJsonResponse(ResponseUtils.buildListReponse(listNewBudget.listBudgetFormOptions(idField)));
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listBudgetFormOptions", false);
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "listBudgetFormOptions", ctx, e);
    } finally {
      JapeSession.close(hnd);
    }
  }

  public void calculateBudget(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "calculateBudget", true);
      
      final JsonObject requestBody = ctx.getJsonRequestBody();
      // The cart is mapped from REQUEST before the block starts; ctx and shoppingCart are
      // effectively final, which lets the anonymous TXBlock capture them.
      final ShoppingCart shoppingCart = ResponseUtils.getGson()
          .fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), ShoppingCart.class);

      final SkwNewBudgetRepositoryImpl skwNewBudgetRepositoryImpl = new SkwNewBudgetRepositoryImpl();
      // The calculation runs through hnd.execWithFakeTX, whereas sendNewBudget uses
      // hnd.execWithTX. The response is set inside doWithTx, so it is written only if the
      // calculation returns.
      hnd.execWithFakeTX(new JapeSession.TXBlock() {
        public void doWithTx() throws Exception {
          SaveNewBudget save = new SaveNewBudget(skwNewBudgetRepositoryImpl);
          ctx.setJsonResponse(ResponseUtils.buildReponse(save.calculateBudget(shoppingCart)));

        }
      });
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "calculateBudget", ctx, e);
      // Unlike the list and report calls, which only build the error response, the exception is
      // also handed to MGEModelException.throwMe; finally still closes the session.
      MGEModelException.throwMe(e);
    } finally {
      JapeSession.close(hnd);
    }
  }

  public void sendNewBudget(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "sendNewBudget", true);
      
      final JsonObject requestBody = ctx.getJsonRequestBody();
      final ShoppingCart shoppingCart = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), ShoppingCart.class);

      final SkwNewBudgetRepositoryImpl skwNewBudgetRepositoryImpl = new SkwNewBudgetRepositoryImpl();
      // Sending runs inside hnd.execWithTX instead of the execWithFakeTX used for the calculation;
      // an exception from the block reaches the catch below.
      hnd.execWithTX(new JapeSession.TXBlock() {
        public void doWithTx() throws Exception {
          SaveNewBudget save = new SaveNewBudget(skwNewBudgetRepositoryImpl);
          ctx.setJsonResponse(ResponseUtils.buildReponse(save.sendNewBudget(shoppingCart)));
        }
      });
    } catch (Exception e) {
      ResponseUtils.buildReponseError(LOGGER, "sendNewBudget", ctx, e);
      MGEModelException.throwMe(e);
    } finally {
      JapeSession.close(hnd);
    }
  }

  public void findBudgetReport(ServiceContext ctx) throws Exception {
    JapeSession.SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      ControleUtils.verificacaoLicenca();
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findBudgetReport", true);
      
      final JsonObject requestBody = ctx.getJsonRequestBody();
      // NUNOTA is the only input and it is required. A missing value throws the MGEModelException
      // below, which has no cause, so it takes the fallback path in the catch.
      final BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");

      if (invoiceId == null)
        throw new MGEModelException("Por favor informe o número do orçamento!");

      final SkwNewBudgetRepositoryImpl skwNewBudgetRepositoryImpl = new SkwNewBudgetRepositoryImpl();
      FindNewBudget findNewBudget = null;
      findNewBudget = new FindNewBudget(skwNewBudgetRepositoryImpl);
      // The report result is wrapped with Base64Response.builder(...).build() before the usual
      // buildReponse wrapper.
      ctx.setJsonResponse(ResponseUtils.buildReponse(Base64Response.builder(findNewBudget.findBudgetReport(invoiceId)).build()));
      LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findBudgetReport", false);
    } catch (Exception e) {
      // Relatório sem páginas devolve o marcador [SEM_PAGINA]
      try{
        // This looks two levels down the cause chain. A failure whose cause's cause reads "Nenhuma
        // página a apresentar" takes the first branch. An exception with a shorter chain, such as
        // the missing-NUNOTA error, makes this expression throw NullPointerException and lands in
        // the inner catch.
        if(e.getCause().getCause().toString().contains("Nenhuma página a apresentar")){
          ResponseUtils.buildReponseError(LOGGER, "findBudgetReport", ctx, e);
          // This is set after buildReponseError, so the erro/[SEM_PAGINA] pair is the last
          // response written to ctx for an empty report.
          ctx.setJsonResponse(ResponseUtils.buildReponse("erro", "[SEM_PAGINA]"));
        } else {
          ResponseUtils.buildReponseError(LOGGER, "findBudgetReport", ctx, e);
        }
        // Returning from the catch still runs finally, so the session is closed on every path;
        // this method never rethrows.
        return;
      } catch(Exception err) {
        // Fallback when the cause chain cannot be read: the original exception e, not err, is
        // reported.
        ResponseUtils.buildReponseError(LOGGER, "findBudgetReport", ctx, e); 
        return;
      }
    } finally {
      JapeSession.close(hnd);
    }
  }

}
