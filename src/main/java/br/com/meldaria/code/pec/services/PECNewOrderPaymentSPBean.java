/*
 * Returns the negotiation types for a new order as a JSON list placed in the ServiceContext. Each
 * call opens a JapeSession, checks the licence and logs entry before querying ListNewOrder. It
 * queries the custom repository first and the Skw repository only when the custom path throws
 * CustomDefaultResponseException. Every other exception is passed to
 * ResponseUtils.buildReponseError with the method name, and the session handle is closed in
 * finally whatever happens.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.neworder.CustomNewOrderRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.neworder.SkwNewOrderRepositoryImpl;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import io.codetec.pec.usecase.neworder.ListNewOrder;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECNewOrderPaymentSPBean extends BaseSPBean implements SessionBean {

    private static final long serialVersionUID = 1L;

    /**
     * Static logger for this bean, handed to LogUtils for entry and exit lines and to
     * ResponseUtils on errors.
     */
    private final static Logger LOGGER = new LogUtils(PECNewOrderPaymentSPBean.class).getLogger();

    public void listNegotiationTypes(final ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            // Done after opening the session and inside the try, so a licence failure is reported
            // through the error handler and the session still closes.
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listNegotiationTypes", true);
            final CustomNewOrderRepositoryImpl customNewOrderRepositoryImpl = new CustomNewOrderRepositoryImpl();
            final SkwNewOrderRepositoryImpl skwNewOrderRepositoryImpl = new SkwNewOrderRepositoryImpl();
            ListNewOrder listOrder = null;
            try {
                listOrder = new ListNewOrder(customNewOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildListReponse(listOrder.listNegotiationTypes()));
            } catch (CustomDefaultResponseException e) {
                // Fallback path: the same listing is rebuilt on the Skw repository only for
                // CustomDefaultResponseException; other custom-path exceptions skip this and go
                // straight to the outer catch.
                listOrder = new ListNewOrder(skwNewOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildListReponse(listOrder.listNegotiationTypes()));
            }
            // The exit line is skipped whenever an exception was thrown above, because the catch
            // jumps past it.
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listNegotiationTypes", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listNegotiationTypes", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

}
