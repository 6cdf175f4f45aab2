/*
 * Serves dashboard requests by reading JSON fields from the ServiceContext and delegating to
 * SkwDashboardParameterHelper or to a new SkwDashboardRepositoryImpl created on each call. Only
 * importParameters and resolveLevel open a JapeSession and close it in finally; menuList,
 * getConfig and getEntityParamValues open none here. resolveLevel builds a DashboardRequest from
 * the dashboard code, level id, level path and two parameter lists. It also stores the service and
 * session contexts as JapeSession properties before resolving. Every method hands exceptions to
 * MGEModelException.throwMe before building the error response.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.skw.dashboard.SkwDashboardRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.dashboard.helper.SkwDashboardParameterHelper;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.core.JapeSession.SessionHandle;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import io.codetec.pec.domain.entity.dashboard.Dashboard;
import io.codetec.pec.domain.entity.dashboard.DashboardRequest;
import io.codetec.pec.domain.entity.dashboard.ResolvedGadget;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.util.List;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECDashboardSPBean extends BaseSPBean implements SessionBean {
    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = new LogUtils(PECDashboardSPBean.class).getLogger();

    public void importParameters(ServiceContext ctx) throws Exception {
        SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            // This method reads the lowercase key codDsb, while every other method reads CODDSB.
            BigDecimal codDsb = JsonUtils.getBigDecimal(ctx.getJsonRequestBody(), "codDsb");

            LogUtils.buildLogInfo(LOGGER, codDsb, "importParameters", true);
            // A missing codDsb skips the import but still logs both markers. This method sets no
            // JSON response in either case.
            if (codDsb != null) {
                SkwDashboardParameterHelper.importParameters(codDsb);
            }

            LogUtils.buildLogInfo(LOGGER, codDsb, "importParameters", false);
        } catch (Exception e) {
            // throwMe receives the raw exception first; the error response below is built only if
            // that call returns.
            MGEModelException.throwMe(e);
            ResponseUtils.buildReponseError(LOGGER, "importParameters", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    public void menuList(ServiceContext ctx) throws Exception {
        try {
            LogUtils.buildLogInfo(LOGGER, null, "menuList", true);
            SkwDashboardRepositoryImpl skwDashboardRepositoryImpl = new SkwDashboardRepositoryImpl();
            ctx.setJsonResponse(ResponseUtils.buildListReponse(skwDashboardRepositoryImpl.menuList()));
            LogUtils.buildLogInfo(LOGGER, null, "menuList", false);
        } catch (Exception e) {
            MGEModelException.throwMe(e);
            ResponseUtils.buildReponseError(LOGGER, "menuList", ctx, e);
        }
    }

    public void getConfig(ServiceContext ctx) throws Exception {
        try {
            BigDecimal codDsb = JsonUtils.getBigDecimal(ctx.getJsonRequestBody(), "CODDSB");
            LogUtils.buildLogInfo(LOGGER, codDsb, "getConfig", true);
            SkwDashboardRepositoryImpl skwDashboardRepositoryImpl = new SkwDashboardRepositoryImpl();
            // CODDSB must be present, since intValue() is called on it directly. A fractional
            // value is truncated, so 12.7 selects dashboard 12.
            Dashboard dashboard = skwDashboardRepositoryImpl.getConfig(codDsb.intValue());
            ctx.setJsonResponse(ResponseUtils.buildReponse(dashboard));
            LogUtils.buildLogInfo(LOGGER, codDsb, "getConfig", false);
        } catch (Exception e) {
            MGEModelException.throwMe(e);
            ResponseUtils.buildReponseError(LOGGER, "getConfig", ctx, e);
        }
    }

    public void getEntityParamValues(ServiceContext ctx) throws Exception {
        try {
            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal codDsb = JsonUtils.getBigDecimal(requestBody, "CODDSB");
            LogUtils.buildLogInfo(LOGGER, codDsb, "getEntityParamValues", true);
            SkwDashboardRepositoryImpl skwDashboardRepositoryImpl = new SkwDashboardRepositoryImpl();
            // ENTITY and FIELD_NAME are passed to the repository as read, and the values it
            // returns are sent as a list response.
            ctx.setJsonResponse(ResponseUtils.buildListReponse(skwDashboardRepositoryImpl.getEntityParamValues(codDsb.intValue(),
                    JsonUtils.getString(requestBody, "ENTITY"), JsonUtils.getString(requestBody, "FIELD_NAME"))));
            LogUtils.buildLogInfo(LOGGER, codDsb, "getEntityParamValues", false);
        } catch (Exception e) {
            MGEModelException.throwMe(e);
            ResponseUtils.buildReponseError(LOGGER, "getEntityParamValues", ctx, e);
        }
    }

    public void resolveLevel(ServiceContext ctx) throws Exception {
        SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            JsonObject requestBody = ctx.getJsonRequestBody();

            BigDecimal codDsb = JsonUtils.getBigDecimal(requestBody, "CODDSB");
            String levelId = JsonUtils.getString(requestBody, "LEVEL_ID");
            String levelPath = JsonUtils.getString(requestBody, "LEVEL_PATH");

            // Both lists are built by the same helper from differently named members of the
            // request body.
            List<KeyValue> promptParameters = SkwDashboardParameterHelper.buildRequestedParameters(requestBody, "promptParameters");
            List<KeyValue> onClickParameters = SkwDashboardParameterHelper.buildRequestedParameters(requestBody, "onClickParameters");

            // The dashboard code goes into builder() itself, the other values are set fluently,
            // and build() runs only when the request is passed to the repository.
            DashboardRequest.DashboardRequestBuilder request = DashboardRequest.builder(codDsb.intValue())
                    .levelId(levelId)
                    .levelPath(levelPath)
                    .promptParameters(promptParameters)
                    .onClickParameters(onClickParameters);

            // Log and error entries here use the label resolve rather than the method name.
            LogUtils.buildLogInfo(LOGGER, codDsb, "resolve", true);
            // Makes both contexts available to the level resolution through the session
            JapeSession.putProperty("code.pec.dashboard.resolve-level.service-context", ctx);
            // Both keys are fixed strings that any reader must use verbatim, and both puts must
            // come before the repository's resolveLevel call below.
            JapeSession.putProperty("code.pec.dashboard.resolve-level.session-context", this.context);
            SkwDashboardRepositoryImpl skwDashboardRepositoryImpl = new SkwDashboardRepositoryImpl();
            ResolvedGadget resolvedGadget = skwDashboardRepositoryImpl.resolveLevel(request.build());
            ctx.setJsonResponse(ResponseUtils.buildReponse(resolvedGadget));
            LogUtils.buildLogInfo(LOGGER, codDsb, "resolve", false);
        } catch (Exception e) {
            MGEModelException.throwMe(e);
            ResponseUtils.buildReponseError(LOGGER, "resolve", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }
}
