/*
 * Exposes one EJB service operation that lists partners through the ListPartnerChange use case
 * over a SkwPartnerChangeRepositoryImpl. It opens a JapeSession, runs the license check, logs
 * start and end through PecAuth and reads nothing from the request body. Any exception is handed
 * to ResponseUtils.buildReponseError, and the session is closed in finally.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.skw.partnerchange.SkwPartnerChangeRepositoryImpl;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import io.codetec.pec.usecase.partnerchange.ListPartnerChange;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

/**
 * Parceiro PEC EJB Service.
 *
 */
public class PECPartnerChangeSPBean extends BaseSPBean implements SessionBean {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = new LogUtils(PECPartnerChangeSPBean.class).getLogger();

    /**
     * Web service PEC
     *
     * @param ctx
     * @throws Exception
     */
    public void listPartners(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listPartners", true);

            // No partner or request input is checked here; the repository and use case are created
            // fresh on every call.
            SkwPartnerChangeRepositoryImpl skwPartnerChangeRepositoryImpl = new SkwPartnerChangeRepositoryImpl();
            final ListPartnerChange listPartnerChange = new ListPartnerChange(skwPartnerChangeRepositoryImpl);
            // The list result is wrapped with buildListReponse, and the closing log line runs only
            // when this succeeds.
            ctx.setJsonResponse(ResponseUtils.buildListReponse(listPartnerChange.listPartners()));
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listPartners", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listPartners", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }
}
