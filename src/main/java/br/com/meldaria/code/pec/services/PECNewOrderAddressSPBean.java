/*
 * Serves the address list for a new order: it opens a JapeSession, runs the licence check, asks
 * the ListNewOrder use case for addresses and stores them in the ServiceContext as a JSON list
 * response. The custom repository is tried first. The Skw repository is used only when that
 * attempt throws CustomDefaultResponseException. Any other exception is handed to
 * ResponseUtils.buildReponseError, and the session handle is closed in finally on both paths.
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

public class PECNewOrderAddressSPBean extends BaseSPBean implements SessionBean {

    private static final long serialVersionUID = 1L;

    /**
     * One static logger shared by every call, used both for the entry and exit lines and by the
     * error handler.
     */
    private final static Logger LOGGER = new LogUtils(PECNewOrderAddressSPBean.class).getLogger();

    public void listAddress(final ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            // The licence check runs inside the try after the session opens, so its failure still
            // reaches the error handler and the close.
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listAddress", true);
            final CustomNewOrderRepositoryImpl customNewOrderRepositoryImpl = new CustomNewOrderRepositoryImpl();
            final SkwNewOrderRepositoryImpl skwNewOrderRepositoryImpl = new SkwNewOrderRepositoryImpl();
            ListNewOrder listOrder = null;
            try {
                listOrder = new ListNewOrder(customNewOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildListReponse(listOrder.listAddress()));
            } catch (CustomDefaultResponseException e) {
                // A CustomDefaultResponseException from building or calling the custom use case
                // retries the same query on Skw; an exception from this retry goes to the outer
                // catch.
                listOrder = new ListNewOrder(skwNewOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildListReponse(listOrder.listAddress()));
            }

            // Reached only when no exception occurred, so failed calls have an entry log line but
            // no exit line.
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listAddress", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listAddress", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

}
