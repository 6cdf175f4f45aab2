/*
 * Exposes three EJB service operations over order releases: listing them, approving one and
 * denying one. Each takes a ServiceContext whose JSON body is the request and into which the JSON
 * response or error is written. Every operation follows the same sequence: open a JapeSession, run
 * the license check, log the start, require a partner on the current PecAuth, read and validate
 * the request, require the order-release setting via SkwOrderReleaseHelper, then call a use case
 * built over a fresh SkwOrderReleaseRepositoryImpl. Any exception is passed to
 * ResponseUtils.buildReponseError, and the session is closed in finally.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.skw.orderrelease.SkwOrderReleaseRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.orderrelease.helper.SkwOrderReleaseHelper;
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
import io.codetec.pec.usecase.orderrelease.ListOrderRelease;
import io.codetec.pec.usecase.orderrelease.SetOrderReleaseStatus;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECOrderReleaseSPBean extends BaseSPBean implements SessionBean {
    private static final long serialVersionUID = 1L;
    /**
     * Log4j logger obtained through LogUtils. All operations share it for their start and end log
     * lines and for error responses.
     */
    private static final Logger LOGGER = new LogUtils(PECOrderReleaseSPBean.class).getLogger();


    /**
     * Web service PEC
     *
     * @param ctx
     * @throws Exception
     */
    public void listOrderRelease(ServiceContext ctx) throws Exception {
        // Declared outside the try so the finally block can close whatever session open()
        // returned.
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            // Runs after the session is opened, so the license check executes inside it. A failure
            // here skips all later steps and goes straight to the catch.
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listOrderRelease", true);
            BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();

            // The partner comes from the authenticated PecAuth context, not from the request body.
            // A null partner stops the call before the body is read.
            if(partnerId == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            JsonObject requestBody = ctx.getJsonRequestBody();
            // Only the nested "REQUEST" object of the body is deserialized into SearchRequest,
            // using the Gson instance from ResponseUtils.
            SearchRequest searchRequest =  ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);

            // Checked after parsing, so a body that fails to parse is reported before this setting
            // is consulted. It passes the constant BigDecimal.ONE together with the partner.
            if( !SkwOrderReleaseHelper.userOrderRelease(BigDecimal.ONE, partnerId) ){
                throw new MGEModelException("A configuração para \"Usa liberação de pedidos\" não foi ativada.");
            }

            SkwOrderReleaseRepositoryImpl skwOrderReleaseRepositoryImpl = new SkwOrderReleaseRepositoryImpl();

            final ListOrderRelease listOrderRelease = new ListOrderRelease(skwOrderReleaseRepositoryImpl);
            // The use case result goes through ResponseUtils.buildReponse, the single-object form,
            // before being set as the response.
            ctx.setJsonResponse(ResponseUtils.buildReponse(listOrderRelease.listOrderRelease(searchRequest)));

            // Reached only when every earlier step succeeded, so this closing log line marks a
            // completed call.
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listOrderRelease", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listOrderRelease", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }


    /**
     * Web service PEC
     *
     * @param ctx
     * @throws Exception
     */
    public void approveOrderRelease(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "approveOrderRelease", true);
            BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();

            if(partnerId == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            JsonObject requestBody = ctx.getJsonRequestBody();
            // NUNOTA is read as a BigDecimal from the top level of the body; approve and deny take
            // no REQUEST object.
            final BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");

            if(invoiceId == null){
                throw new MGEModelException("Por favor informe o pedido.");
            }

            // Here the order id is validated before the release setting, so a missing NUNOTA is
            // reported even when the setting is off.
            if( !SkwOrderReleaseHelper.userOrderRelease(BigDecimal.ONE, partnerId) ){
                throw new MGEModelException("A configuração para \"Usa liberação de pedidos\" não foi ativada.");
            }

            SkwOrderReleaseRepositoryImpl skwOrderReleaseRepositoryImpl = new SkwOrderReleaseRepositoryImpl();
            final SetOrderReleaseStatus setOrderReleaseStatus = new SetOrderReleaseStatus(skwOrderReleaseRepositoryImpl);
            // Approval and denial share one SetOrderReleaseStatus use case; only the method called
            // on it differs.
            ctx.setJsonResponse(ResponseUtils.buildReponse(setOrderReleaseStatus.approveOrderRelease(invoiceId)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "approveOrderRelease", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "approveOrderRelease", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }


    /**
     * Web service PEC
     *
     * @param ctx
     * @throws Exception
     */
    public void denyOrderRelease(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "denyOrderRelease", true);
            BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();

            if(partnerId == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            JsonObject requestBody = ctx.getJsonRequestBody();
            final BigDecimal invoiceId  = JsonUtils.getBigDecimal(requestBody, "NUNOTA");

            if(invoiceId == null){
                throw new MGEModelException("Por favor informe o pedido.");
            }

            if( !SkwOrderReleaseHelper.userOrderRelease(BigDecimal.ONE, partnerId) ){
                throw new MGEModelException("A configuração para \"Usa liberação de pedidos\" não foi ativada.");
            }

            SkwOrderReleaseRepositoryImpl skwOrderReleaseRepositoryImpl = new SkwOrderReleaseRepositoryImpl();
            final SetOrderReleaseStatus setOrderReleaseStatus = new SetOrderReleaseStatus(skwOrderReleaseRepositoryImpl);
            // Same flow as approveOrderRelease, except that denyOrderRelease is invoked on the use
            // case.
            ctx.setJsonResponse(ResponseUtils.buildReponse(setOrderReleaseStatus.denyOrderRelease(invoiceId)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "denyOrderRelease", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "denyOrderRelease", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }
}
