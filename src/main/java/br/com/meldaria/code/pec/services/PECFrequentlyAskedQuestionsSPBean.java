/*
 * Serves the portal's frequently asked questions: listFaq returns questions matching a search
 * request and listCategories returns the category list. Each method opens a JapeSession, runs the
 * license check, logs entry, and builds a ListFaq use case over the Skw FAQ repository. It then
 * writes the result as the JSON response, logs exit, and closes the session in finally. There is
 * no fallback repository here. Any exception, including a failed license check, is passed to
 * buildReponseError with the method name.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.skw.faq.SkwFaqRepositoryImpl;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.meldaria.util.JsonUtils;

import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.usecase.faq.ListFaq;

import javax.ejb.SessionBean;

import lombok.val;

import org.apache.log4j.Logger;

import static br.com.meldaria.code.pec.utils.ControleUtils.verificacaoLicenca;
import static br.com.meldaria.code.pec.utils.ResponseUtils.buildReponseError;

public class PECFrequentlyAskedQuestionsSPBean extends BaseSPBean implements SessionBean {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = new LogUtils(PECOrderReleaseSPBean.class).getLogger();

    public void listFaq(ServiceContext ctx) throws Exception {

        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listFaq", true);

            val requestBody = ctx.getJsonRequestBody();

            // Only the REQUEST member is parsed into a SearchRequest, which goes to the use case
            // as parsed.
            val searchRequest = ResponseUtils
                    .getGson()
                    .fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"),
                            SearchRequest.class);

            //REPOS
            val skwFaqRepositoryImpl = new SkwFaqRepositoryImpl();

            val listFaq = new ListFaq(skwFaqRepositoryImpl);

            ctx.setJsonResponse(
                    ResponseUtils
                            .buildReponse(listFaq.listFaq(searchRequest)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listFaq", false);
        } catch (Exception e) {
            buildReponseError(LOGGER, "listFaq", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }

    }

    /**
     * Reads nothing from the request body and wraps the category list with buildListReponse
     * instead of buildReponse.
     */
    public void listCategories(ServiceContext ctx) throws Exception {

        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listCategories", true);

            // REPOS
            val skwFaqRepositoryImpl = new SkwFaqRepositoryImpl();

            val listFaq = new ListFaq(skwFaqRepositoryImpl);

            ctx.setJsonResponse(ResponseUtils.buildListReponse(listFaq.listCategories()));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listCategories", false);
        } catch (Exception e) {
            buildReponseError(LOGGER, "listCategories", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }

    }

}
