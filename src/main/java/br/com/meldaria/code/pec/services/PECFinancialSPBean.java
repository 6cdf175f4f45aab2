/*
 * Exposes the portal's financial operations: listing financial entries (full and home views),
 * printing invoices, bills and reports, generating invoice XML and saving a proof attachment. Each
 * method follows the same frame. It opens a JapeSession, runs the license check, logs entry, reads
 * the JSON body, calls a use case built over a repository, writes the JSON response, logs exit,
 * and closes the session in finally. Where both repositories are built, the custom repository is
 * tried first and the Skw repository is used only when that attempt throws
 * CustomDefaultResponseException. Any other exception, including the validation errors thrown
 * here, is passed to buildReponseError with the operation name.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.financial.CustomFinancialRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.financial.SkwFinancialRepositoryImpl;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.meldaria.util.JsonUtils;

import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.Attachment;
import io.codetec.pec.domain.entity.shared.commons.Base64Response;
import io.codetec.pec.usecase.financial.ListFinancial;
import io.codetec.pec.usecase.financial.SaveFinancial;

import javax.ejb.SessionBean;

import lombok.val;

import org.apache.log4j.Logger;

import static br.com.meldaria.code.pec.utils.ControleUtils.verificacaoLicenca;
import static br.com.meldaria.code.pec.utils.ResponseUtils.buildReponseError;
import static com.meldaria.util.BigDecimalUtil.ZERO_VALUE;

/**
 * Session bean whose public methods take a ServiceContext, read the request from it and write
 * their result back to it instead of returning a value; no state is kept between calls apart from
 * the static logger.
 */
public class PECFinancialSPBean extends BaseSPBean implements SessionBean {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every method, which logs through it together with PecAuth.getCurrent() at entry
     * and again at successful exit.
     */
    private static final Logger LOGGER = new LogUtils(PECFinancialSPBean.class).getLogger();

    //LIST FINANCIAL
    public void listFinancial(ServiceContext ctx) throws Exception {

        // Declared outside the try so the finally block can reach it; it is still null there if
        // JapeSession.open throws.
        JapeSession.SessionHandle hnd = null;

        try {
            // The session is opened before the license check, so the check runs inside it and a
            // failed check still reaches the catch and the close in finally.
            hnd = JapeSession.open();

            verificacaoLicenca();

            // Logged with true before the work and again with false only after the response is
            // set; any exception skips the closing entry.
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listFinancial", true);

            val requestBody = ctx.getJsonRequestBody();

            // Only the REQUEST member of the body is parsed, by the shared Gson instance, into a
            // SearchRequest; other members of the body are ignored.
            val request = ResponseUtils
                    .getGson()
                    .fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"),
                            SearchRequest.class);

            //REPO'S
            val customFinancialRepositoryImpl = new CustomFinancialRepositoryImpl();
            // Both repositories are built up front, although the Skw one is only used on fallback.
            val skwFinancialRepositoryImpl = new SkwFinancialRepositoryImpl();

            ListFinancial listFinancial;

            // If the custom repository throws CustomDefaultResponseException, no response has been
            // set yet, because the exception comes while evaluating the argument of
            // setJsonResponse. So the same request is simply run again against the Skw repository.
            // An exception from that second attempt goes to the outer catch.
            try {
                listFinancial = new ListFinancial(customFinancialRepositoryImpl);

                ctx.setJsonResponse(
                        ResponseUtils.buildReponse(
                                listFinancial.listFinancial(request)
                        )
                );

            } catch (CustomDefaultResponseException e) {
                listFinancial = new ListFinancial(skwFinancialRepositoryImpl);

                ctx.setJsonResponse(
                        ResponseUtils.buildReponse(
                                listFinancial.listFinancial(request)
                        )
                );
            }

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listFinancial", false);
        } catch (Exception e) {
            buildReponseError(LOGGER, "listFinancial", ctx, e);
        } finally {
            // Runs whether a response or an error was written, so every path that opened the
            // session also closes it.
            JapeSession.close(hnd);
        }

    }

    /**
     * Same flow and fallback rules as listFinancial, but calls listFinancialHome on the use case.
     */
    public void listFinancialHome(ServiceContext ctx) throws Exception {

        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listFinancialHome", true);

            val requestBody = ctx.getJsonRequestBody();

            val request = ResponseUtils
                    .getGson()
                    .fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"),
                            SearchRequest.class);

            //REPO'S
            val customFinancialRepositoryImpl = new CustomFinancialRepositoryImpl();
            val skwFinancialRepositoryImpl = new SkwFinancialRepositoryImpl();

            ListFinancial listFinancial = null;

            try {
                listFinancial = new ListFinancial(customFinancialRepositoryImpl);

                ctx.setJsonResponse(
                        ResponseUtils.buildReponse(
                                listFinancial.listFinancialHome(request)));

            } catch (CustomDefaultResponseException e) {
                listFinancial = new ListFinancial(skwFinancialRepositoryImpl);

                ctx.setJsonResponse(
                        ResponseUtils.buildReponse(
                                listFinancial.listFinancialHome(request)));
            }

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listFinancialHome", false);
        } catch (Exception e) {
            buildReponseError(LOGGER, "listFinancialHome", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }

    }

    /**
     * Reads NUFIN as a BigDecimal, rejects a missing value before any repository is built, and
     * wraps the use case's result in a Base64Response; the custom-then-Skw fallback applies.
     */
    public void printInvoice(ServiceContext ctx) throws Exception {

        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "printInvoice", true);

            val requestBody = ctx.getJsonRequestBody();

            val financialId = JsonUtils.getBigDecimal(requestBody, "NUFIN");

            // For example a body without NUFIN throws MGEModelException here, which the outer
            // catch turns into an error response; neither repository is called.
            if (financialId == null)
                throw new MGEModelException("Por favor informe o número do financeiro!");

            //REPO'S
            val customFinancialRepositoryImpl = new CustomFinancialRepositoryImpl();
            val skwFinancialRepositoryImpl = new SkwFinancialRepositoryImpl();

            ListFinancial listFinancial;

            try {
                listFinancial = new ListFinancial(customFinancialRepositoryImpl);

                ctx.setJsonResponse(
                        ResponseUtils.buildReponse(
                                Base64Response
                                        .builder(
                                                listFinancial.printInvoice(financialId)
                                        )
                                        .build()
                        )
                );

            } catch (CustomDefaultResponseException e) {

                listFinancial = new ListFinancial(skwFinancialRepositoryImpl);

                ctx.setJsonResponse(
                        ResponseUtils.buildReponse(
                                Base64Response
                                        .builder(
                                                listFinancial.printInvoice(financialId)
                                        )
                                        .build()
                        )
                );

            }
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "printInvoice", false);
        } catch (Exception e) {
            buildReponseError(LOGGER, "printInvoice", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }

    }

    /**
     * Unlike printInvoice, only the Skw repository is used, so there is no fallback and any
     * failure goes straight to the error response.
     */
    public void generateXmlInvoice(ServiceContext ctx) throws Exception {

        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "generateXmlInvoice", true);

            val requestBody = ctx.getJsonRequestBody();

            val financialId = JsonUtils.getBigDecimal(requestBody, "NUFIN");

            if (financialId == null)
                throw new MGEModelException("Por favor informe o número do financeiro!");

            //REPO'S
            val skwFinancialRepositoryImpl = new SkwFinancialRepositoryImpl();

            ListFinancial listFinancial;

            listFinancial = new ListFinancial(skwFinancialRepositoryImpl);

            ctx.setJsonResponse(
                    ResponseUtils.buildReponse(
                            Base64Response
                                    .builder(
                                            listFinancial.generateXmlInvoice(financialId)
                                    )
                                    .build()
                    )
            );

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "generateXmlInvoice", false);
        } catch (Exception e) {
            buildReponseError(LOGGER, "generateXmlInvoice", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }

    }

    /**
     * Requires NUFIN and NURFE from the body and a partner id from PecAuth, then passes the first
     * two to printReport on the use case with the usual fallback.
     */
    public void printReport(ServiceContext ctx) throws Exception {

        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "printReport", true);

            //USER AUTHENTICATION
            final AuthenticationInfo authInfo = new AuthenticationInfo("SUP", ZERO_VALUE, ZERO_VALUE, Integer.MAX_VALUE);

            // Before the body is read, an AuthenticationInfo built from "SUP", two ZERO_VALUE
            // arguments and Integer.MAX_VALUE is set on ctx. Then ctx and that AuthenticationInfo
            // are both made current and setupContext(ctx) runs, all before any repository is
            // called.
            ctx.setAutentication(authInfo);

            ctx.makeCurrent();

            authInfo.makeCurrent();

            setupContext(ctx);

            val requestBody = ctx.getJsonRequestBody();

            val financialId = JsonUtils.getBigDecimal(requestBody, "NUFIN");
            val reportId = JsonUtils.getBigDecimal(requestBody, "NURFE");

            // The partner id is read from PecAuth.getCurrent() after the authentication above was
            // made current, not from the request body.
            val partnerId = PecAuth.getCurrent().getIdPartner();

            // Checks run in the order NUFIN, NURFE, partner, so a body missing both numbers
            // reports only the financial-number message.
            if (financialId == null)
                throw new MGEModelException("Por favor informe o número do financeiro!");

            if (reportId == null)
                throw new MGEModelException("Por favor informe o número do relatório!");

            if (partnerId == null)
                throw new MGEModelException("Por favor informe o parceiro!");

            //REPO'S
            val customFinancialRepositoryImpl = new CustomFinancialRepositoryImpl();
            val skwFinancialRepositoryImpl = new SkwFinancialRepositoryImpl();

            ListFinancial listFinancial;

            try {
                listFinancial = new ListFinancial(customFinancialRepositoryImpl);

                ctx.setJsonResponse(
                        ResponseUtils.buildReponse(
                                Base64Response
                                        .builder(
                                                listFinancial.printReport(financialId, reportId)
                                        )
                                        .build()
                        )
                );

            } catch (CustomDefaultResponseException e) {

                listFinancial = new ListFinancial(skwFinancialRepositoryImpl);

                ctx.setJsonResponse(
                        ResponseUtils.buildReponse(
                                Base64Response
                                        .builder(
                                                listFinancial.printReport(financialId, reportId)
                                        )
                                        .build()
                        )
                );
            }

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "printReport", false);
        } catch (Exception e) {
            buildReponseError(LOGGER, "printReport", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }

    }

    /**
     * Saves the FILE attachment against NUFIN through SaveFinancial over the Skw repository only;
     * the response carries whatever saveProof returns.
     */
    public void saveProof(ServiceContext ctx) throws Exception {

        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "saveProof", true);

            val requestBody = ctx.getJsonRequestBody();

            val financialId = JsonUtils.getBigDecimal(requestBody, "NUFIN");

            val file = ResponseUtils
                    .getGson()
                    .fromJson(JsonUtils.getJsonObject(requestBody, "FILE"),
                            Attachment.class);

            // FILE is parsed before either check, so a malformed FILE member fails in Gson and
            // reaches the catch first. NUFIN is checked before FILE, so a body missing both gets
            // only the first message.
            if (financialId == null)
                throw new MGEModelException("Por favor informe o pedido.");

            if (file == null)
                throw new MGEModelException("Informe o arquivo.");

            //REPO'S
            val skwFinancialRepositoryImpl = new SkwFinancialRepositoryImpl();

            val saveFinancial = new SaveFinancial(skwFinancialRepositoryImpl);

            ctx.setJsonResponse(ResponseUtils.buildReponse(
                    saveFinancial.saveProof(financialId, file)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "saveProof", false);
        } catch (Exception e) {
            buildReponseError(LOGGER, "salvarAnexoComprovante", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }

    }

    /**
     * Sets up authentication the same way as printReport, then prints the bill for NUFIN through
     * the Skw repository only, with no fallback.
     */
    public void printBill(ServiceContext ctx) throws Exception {

        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "printBill", true);

            //USER AUTHENTICATION
            final AuthenticationInfo authInfo = new AuthenticationInfo("SUP", ZERO_VALUE, ZERO_VALUE, Integer.MAX_VALUE);

            ctx.setAutentication(authInfo);

            ctx.makeCurrent();

            authInfo.makeCurrent();

            setupContext(ctx);
            // Stores the inherited context field as a session property under this key after
            // setupContext(ctx) has run; readers must use exactly the same key text to find it.
            JapeSession.putProperty("code.pec.financial.authentication", context);

            val requestBody = ctx.getJsonRequestBody();

            val financialId = JsonUtils.getBigDecimal(requestBody, "NUFIN");

            if (financialId == null)
                throw new MGEModelException("Por favor informe o número do financeiro!");

            //REPO'S
            val skwFinancialRepositoryImpl = new SkwFinancialRepositoryImpl();

            ListFinancial listFinancial;

            listFinancial = new ListFinancial(skwFinancialRepositoryImpl);

            ctx.setJsonResponse(
                    ResponseUtils.buildReponse(
                            Base64Response
                                    .builder(
                                            listFinancial.printBill(financialId)
                                    )
                                    .build()
                    )
            );

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "printBill", false);
        } catch (Exception e) {
            buildReponseError(LOGGER, "printBill", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }

    }

}
