/*
 * Exposes the product side of a new order as session-bean calls: product search, product detail,
 * favourites, categories, required filters and their options, and alternative product images.
 * Every method uses the same frame: it opens a JapeSession, checks the licence and logs entry,
 * then reads fields from the JSON request body. It calls a neworder use case, stores the result in
 * the ServiceContext and logs exit. Exceptions go to ResponseUtils.buildReponseError, and the
 * session closes in finally. Four of the seven methods try the custom repository first and fall
 * back to Skw on CustomDefaultResponseException; favourites, categories and images use Skw only.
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
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.api.client.util.Base64;
import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.Base64Response;
import io.codetec.pec.usecase.neworder.FavoriteProduct;
import io.codetec.pec.usecase.neworder.FindNewOrder;
import io.codetec.pec.usecase.neworder.ListNewOrder;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECNewOrderProductsSPBean extends BaseSPBean implements SessionBean {

    private static final long serialVersionUID = 1L;

    /**
     * Static logger shared by all seven methods, for entry and exit lines and for error reporting.
     */
    private final static Logger LOGGER = new LogUtils(PECNewOrderProductsSPBean.class).getLogger();

    /**
     * Parses the REQUEST object of the body into a SearchRequest with the shared Gson instance. It
     * runs ListNewOrder.listProducts on it and wraps the single result with buildReponse rather
     * than buildListReponse.
     */
    public void listProducts(final ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listProducts", true);
            final JsonObject requestBody = ctx.getJsonRequestBody();
            // Parsing happens before either repository is built, so a Gson exception here goes
            // straight to the outer catch without any repository being tried.
            final SearchRequest request = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);
            final SkwNewOrderRepositoryImpl skwNewOrderRepositoryImpl = new SkwNewOrderRepositoryImpl();
            final CustomNewOrderRepositoryImpl customNewOrderRepositoryImpl = new CustomNewOrderRepositoryImpl();
            ListNewOrder listOrder = null;
            try {
                listOrder = new ListNewOrder(customNewOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildReponse(listOrder.listProducts(request)));
            } catch (CustomDefaultResponseException e) {
                // Only CustomDefaultResponseException leads here; the SearchRequest parsed once
                // above is reused unchanged for the Skw retry.
                listOrder = new ListNewOrder(skwNewOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildReponse(listOrder.listProducts(request)));
            }

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listProducts", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listProducts", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Looks up one product by the CODPROD number together with the SearchRequest from REQUEST. It
     * returns the FindNewOrder result as a single response, trying the custom repository first and
     * Skw second.
     */
    public void findProductDetail(final ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findProductDetail", true);
            final JsonObject requestBody = ctx.getJsonRequestBody();
            final BigDecimal prodId = JsonUtils.getBigDecimal(requestBody, "CODPROD");
            final SearchRequest request = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);
            // The CODPROD check comes after REQUEST is parsed, so a malformed REQUEST fails first.
            // A missing CODPROD throws MGEModelException, which the outer catch passes to
            // buildReponseError before any repository is created.
            if (prodId == null) throw new MGEModelException("Por favor informe o produto!");
            final SkwNewOrderRepositoryImpl skwNewOrderRepositoryImpl = new SkwNewOrderRepositoryImpl();
            final CustomNewOrderRepositoryImpl customNewOrderRepositoryImpl = new CustomNewOrderRepositoryImpl();
            FindNewOrder findNewOrder = null;
            try {
                findNewOrder = new FindNewOrder(customNewOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildReponse(findNewOrder.findProductDetail(prodId, request)));
            } catch (CustomDefaultResponseException e) {
                // Retry on Skw with the same prodId and request, taken only for
                // CustomDefaultResponseException from the custom attempt.
                findNewOrder = new FindNewOrder(skwNewOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildReponse(findNewOrder.findProductDetail(prodId, request)));
            }
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findProductDetail", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "findProductDetail", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Passes CODPROD and ISFAVORITO to FavoriteProduct.addOrRemoveFavoriteProduct, always on the
     * Skw repository. There is no custom-repository attempt, so no fallback applies.
     */
    public void addOrRemoveFavoriteProduct(final ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "addOrRemoveFavoriteProduct", true);
            final JsonObject requestBody = ctx.getJsonRequestBody();
            final BigDecimal prodId = JsonUtils.getBigDecimal(requestBody, "CODPROD");
            // Only CODPROD is required; ISFAVORITO is not checked, so a null Boolean is passed to
            // the use case as it is.
            final Boolean isFavorite = JsonUtils.getBoolean(requestBody, "ISFAVORITO");
            if (prodId == null) throw new MGEModelException("Por favor informe o produto!");
            final SkwNewOrderRepositoryImpl skwNewOrderRepositoryImpl = new SkwNewOrderRepositoryImpl();
            FavoriteProduct favoriteProduct = null;
            favoriteProduct = new FavoriteProduct(skwNewOrderRepositoryImpl);
            ctx.setJsonResponse(ResponseUtils.buildReponse(favoriteProduct.addOrRemoveFavoriteProduct(prodId, isFavorite)));
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "addOrRemoveFavoriteProduct", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "addOrRemoveFavoriteProduct", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Reads nothing from the request and lists categories from the Skw repository only, returned
     * through buildListReponse.
     */
    public void listCategories(final ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listCategories", true);
            final SkwNewOrderRepositoryImpl skwNewOrderRepositoryImpl = new SkwNewOrderRepositoryImpl();
            ListNewOrder listOrder = null;
            listOrder = new ListNewOrder(skwNewOrderRepositoryImpl);
            ctx.setJsonResponse(ResponseUtils.buildListReponse(listOrder.listCategories()));
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listCategories", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listCategories", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Returns the required filters as a list response, custom repository first with Skw as
     * fallback; no field of the request body is passed to the use case.
     */
    public void listRequiredFilters(final ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listRequiredFilters", true);
            ctx.getJsonRequestBody();
            final SkwNewOrderRepositoryImpl skwNewOrderRepositoryImpl = new SkwNewOrderRepositoryImpl();
            final CustomNewOrderRepositoryImpl customNewOrderRepositoryImpl = new CustomNewOrderRepositoryImpl();
            ListNewOrder listOrder = null;
            try {
                listOrder = new ListNewOrder(customNewOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildListReponse(listOrder.listRequiredFilters()));
            } catch (CustomDefaultResponseException e) {
                listOrder = new ListNewOrder(skwNewOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildListReponse(listOrder.listRequiredFilters()));
            }

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listRequiredFilters", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listRequiredFilters", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Lists the options of the filter numbered by IDFIELD, custom repository first with Skw as
     * fallback, as a list response.
     */
    public void listRequiredFiltersOptions(final ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listRequiredFiltersOptions", true);
            final JsonObject requestBody = ctx.getJsonRequestBody();
            // IDFIELD is not validated, so a null value goes to both the custom attempt and the
            // Skw retry.
            final BigDecimal idField = JsonUtils.getBigDecimal(requestBody, "IDFIELD");
            final SkwNewOrderRepositoryImpl skwNewOrderRepositoryImpl = new SkwNewOrderRepositoryImpl();
            final CustomNewOrderRepositoryImpl customNewOrderRepositoryImpl = new CustomNewOrderRepositoryImpl();
            ListNewOrder listOrder = null;
            try {
                listOrder = new ListNewOrder(customNewOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildListReponse(listOrder.listRequiredFiltersOptions(idField)));
            } catch (CustomDefaultResponseException e) {
                listOrder = new ListNewOrder(skwNewOrderRepositoryImpl);
                ctx.setJsonResponse(ResponseUtils.buildListReponse(listOrder.listRequiredFiltersOptions(idField)));
            }
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listRequiredFiltersOptions", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listRequiredFiltersOptions", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Fetches an alternative image of a product from the Skw repository only. It scales the
     * request by WIDTH and HEIGHT and returns the image Base64-encoded inside a Base64Response.
     */
    public void findProductAlternativeImage(final ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findProductAlternativeImage", true);
            final JsonObject requestBody = ctx.getJsonRequestBody();
            // This method reads the product number from PRODID, whereas the other product methods
            // read CODPROD.
            final BigDecimal prodId = JsonUtils.getBigDecimal(requestBody, "PRODID");
            final BigDecimal imgId = JsonUtils.getBigDecimal(requestBody, "IMGID");
            final String width = JsonUtils.getString(requestBody, "WIDTH");
            final String height = JsonUtils.getString(requestBody, "HEIGHT");
            // Both ids are required and checked before a repository is built; WIDTH and HEIGHT are
            // not checked here.
            if (prodId == null) throw new MGEModelException("Por favor informe o produto!");
            if (imgId == null) throw new MGEModelException("Por favor informe a imagem!");
            final SkwNewOrderRepositoryImpl skwNewOrderRepositoryImpl = new SkwNewOrderRepositoryImpl();
            FindNewOrder findNewOrder = null;
            findNewOrder = new FindNewOrder(skwNewOrderRepositoryImpl);
            // Integer.parseInt runs before the repository call, so a null or non-numeric WIDTH or
            // HEIGHT such as "200px" throws NumberFormatException into the outer catch before any
            // query. The returned bytes are Base64-encoded, then Gson turns that text into a
            // quoted, escaped JSON string literal before it is placed in the Base64Response.
            ctx.setJsonResponse(
                    ResponseUtils.buildReponse(
                            Base64Response.builder(
                                    ResponseUtils.getGson().toJson(
                                            Base64.encodeBase64String(
                                                    findNewOrder.findProductAlternativeImage(prodId, imgId, Integer.parseInt(width), Integer.parseInt(height))
                                            )
                                    )
                            ).build()
                    )
            );
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findProductAlternativeImage", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "findProductAlternativeImage", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

}
