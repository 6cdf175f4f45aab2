/*
 * Exposes five EJB service operations over sales orders: a paged list, one order's details, its
 * items, its status and a printed report. Each operation opens a JapeSession, runs the license
 * check, logs start and end through PecAuth, reads its inputs from the JSON body of the
 * ServiceContext and writes the use case result back as the JSON response. Three of them
 * (listOrder, findOrderDetails, printReport) first call the use case over
 * CustomOrderRepositoryImpl and, only when that throws CustomDefaultResponseException, repeat the
 * call over SkwOrderRepositoryImpl; findOrderItems and findOrderStatus use SkwOrderRepositoryImpl
 * alone. Exceptions go to ResponseUtils.buildReponseError, and the session is closed in finally.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.order.CustomOrderRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.order.SkwOrderRepositoryImpl;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.JsonUtils;

import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.Base64Response;
import io.codetec.pec.usecase.order.FindOrder;
import io.codetec.pec.usecase.order.ListOrder;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

/**
 * Pedido PEC EJB Service.
 *
 */
public class PECOrderSPBean extends BaseSPBean implements SessionBean {
    private static final long serialVersionUID = 1L;
    /**
     * Logger obtained through LogUtils for the start, end and error log lines of every operation
     * here.
     */
    private static final Logger LOGGER = new LogUtils(PECOrderSPBean.class).getLogger();


    /**
     * Web service PEC
     *
     * @param ctx
     * @throws Exception
     */
    public void listOrder(ServiceContext ctx) throws Exception {
        // Kept outside the try so finally can close the session even when a later step fails.
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listOrder", true);

            JsonObject requestBody = ctx.getJsonRequestBody();
            // Unlike the order-release operations, no partner check precedes this. Only the nested
            // "REQUEST" object is deserialized into SearchRequest.
            final SearchRequest request = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);


            // Both repositories are built up front, though the Skw one is used only on the
            // fallback path.
            CustomOrderRepositoryImpl customOrderRepositoryImpl = new CustomOrderRepositoryImpl();
            SkwOrderRepositoryImpl skwOrderRepositoryImpl = new SkwOrderRepositoryImpl();

            ListOrder listOrder = null;

            // The custom repository gets the first attempt. If it throws
            // CustomDefaultResponseException, no response has been set yet, because
            // setJsonResponse runs only after listOrder returns, and the same request is repeated
            // with the Skw repository. Any other exception from either attempt skips the fallback
            // and reaches the outer catch.
            try {
                listOrder = new ListOrder(customOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildReponse(listOrder.listOrder(request)));
            } catch (CustomDefaultResponseException exception) {
                listOrder = new ListOrder(skwOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildReponse(listOrder.listOrder(request)));
            }

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listOrder", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listOrder", ctx, e);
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
    public void findOrderDetails(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findOrderDetails", true);

            JsonObject requestBody = ctx.getJsonRequestBody();
            final BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");

            // A missing NUNOTA fails before either repository is created, so no fallback is
            // attempted.
            if(invoiceId == null){
                throw new MGEModelException("Por favor informe o pedido!");
            }

            CustomOrderRepositoryImpl customOrderRepositoryImpl = new CustomOrderRepositoryImpl();
            SkwOrderRepositoryImpl skwOrderRepositoryImpl = new SkwOrderRepositoryImpl();

            FindOrder findOrder = null;

            // Same custom-first, Skw-on-CustomDefaultResponseException order as listOrder, keyed
            // by the order id.
            try {
                findOrder = new FindOrder(customOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildReponse(findOrder.findOrderDetails(invoiceId)));
            } catch (CustomDefaultResponseException exception) {
                findOrder = new FindOrder(skwOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildReponse(findOrder.findOrderDetails(invoiceId)));
            }

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findOrderDetails", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "findOrderDetails", ctx, e);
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
    public void findOrderItems(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findOrderItems", true);

            JsonObject requestBody = ctx.getJsonRequestBody();
            // Both the REQUEST object and the top-level NUNOTA are read. Only NUNOTA is checked
            // for null, and both are passed to findOrderItems.
            final SearchRequest request = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);
            final BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");

            if(invoiceId == null){
                throw new MGEModelException("Por favor informe o pedido!");
            }

            // Items are read only through the Skw repository, with no custom attempt or fallback.
            SkwOrderRepositoryImpl skwOrderRepositoryImpl = new SkwOrderRepositoryImpl();

            FindOrder findOrder = null;

            findOrder = new FindOrder(skwOrderRepositoryImpl);
            ctx.setJsonResponse(ResponseUtils.buildReponse(findOrder.findOrderItems(invoiceId, request)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findOrderItems", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "findOrderItems", ctx, e);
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
    public void findOrderStatus(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findOrderStatus", true);

            JsonObject requestBody = ctx.getJsonRequestBody();
            final BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");

            if(invoiceId == null){
                throw new MGEModelException("Por favor informe o pedido!");
            }

            SkwOrderRepositoryImpl skwOrderRepositoryImpl = new SkwOrderRepositoryImpl();

            FindOrder findOrder = null;

            findOrder = new FindOrder(skwOrderRepositoryImpl);
            // Wrapped with buildListReponse, whereas the single-result operations here use
            // buildReponse.
            ctx.setJsonResponse(ResponseUtils.buildListReponse(findOrder.findOrderStatus(invoiceId)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findOrderStatus", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "findOrderStatus", ctx, e);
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
    public void printReport(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "printReport", true);
            // Before the request is read, the context's authentication is replaced with an
            // AuthenticationInfo built from the literal "SUP", two BigDecimalUtil.ZERO_VALUE
            // arguments and Integer.MAX_VALUE. The context is made current, then the
            // AuthenticationInfo, and then setupContext(ctx) runs, so the report is produced under
            // these values rather than the caller's. The start log line above is written before
            // this switch.
            AuthenticationInfo authInfo = new AuthenticationInfo("SUP", BigDecimalUtil.ZERO_VALUE, BigDecimalUtil.ZERO_VALUE,
                    new Integer(Integer.MAX_VALUE));
            ctx.setAutentication(authInfo);
            ctx.makeCurrent();
            authInfo.makeCurrent();
            setupContext(ctx);

            JsonObject requestBody = ctx.getJsonRequestBody();
            final BigDecimal invoiceId = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
            final BigDecimal reportId = JsonUtils.getBigDecimal(requestBody, "NURFE");

            // NUNOTA is checked before NURFE, so a body lacking both reports the missing order
            // first.
            if(invoiceId == null){
                throw new MGEModelException("Por favor informe o pedido!");
            }

            if(reportId == null){
                throw new MGEModelException("Por favor informe o número do relatório!");
            }

            CustomOrderRepositoryImpl customOrderRepositoryImpl = new CustomOrderRepositoryImpl();
            SkwOrderRepositoryImpl skwOrderRepositoryImpl = new SkwOrderRepositoryImpl();

            ListOrder listOrder = null;

            // Same custom-first, Skw-fallback order as listOrder. The output of printReport is
            // wrapped in a Base64Response before buildReponse.
            try {
                listOrder = new ListOrder(customOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildReponse(Base64Response.builder(listOrder.printReport(invoiceId, reportId)).build()));
            } catch (CustomDefaultResponseException exception) {
                listOrder = new ListOrder(skwOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildReponse(Base64Response.builder(listOrder.printReport(invoiceId, reportId)).build()));
            }

            // Logged only after one of the two attempts has set the response.
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "printReport", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "printReport", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }


}
