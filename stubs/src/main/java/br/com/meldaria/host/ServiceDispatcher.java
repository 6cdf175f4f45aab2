// Stand-in for the host ERP's service dispatch: a call to <Service>.<method> with a JSON body runs the
// method of the extension's bean <Service>Bean with a ServiceContext, as the host does for the portal, in
// one transaction: committed at its end, rolled back when the bean marks its session context rollback-only.
// A save or removal runs as the host's screens do: as the signed-in host user, with a current ServiceContext
// whose session keeps its JapeSession properties from one request to the next; a listener's question (a
// client event, then ServiceCanceledException) answers its events.
package br.com.meldaria.host;

import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.SessionContext;

import org.jdom.Element;

public class ServiceDispatcher {
    private static final String BEANS = "br.com.meldaria.code.pec.services.";
    private static final Map<String, Map<String, Object>> SESSIONS = new ConcurrentHashMap<>();

    /** Runs the service's method and hands back its context, with the response and the status. */
    public static ServiceContext call(String service, String method, JsonObject body, String sessionId) {
        ServiceContext ctx = new ServiceContext(body, sessionId);
        ctx.makeCurrent();
        // The portal's calling user, from the body of every call; it never outlives the call.
        new PecAuth(text(body, "EMAIL"), number(body, "CURRENTCODUSU"), number(body, "CURRENTCODPARC"),
                number(body, "CURRENTCODCONTATO"), number(body, "CURRENTCODEMP")).makeCurrent();
        boolean[] rollbackOnly = { false };
        try {
            HostDatabase.connection().setAutoCommit(false);
            BaseSPBean bean = (BaseSPBean) Class.forName(BEANS + service + "Bean").getDeclaredConstructor().newInstance();
            // Every SessionContext method except getRollbackOnly answers null or false in this
            // stub, getCallerPrincipal included, unlike an EJB container, whose getCallerPrincipal
            // never returns null. setRollbackOnly only marks the call, and the call is then rolled
            // back at its end.
            bean.setSessionContext((SessionContext) Proxy.newProxyInstance(ServiceDispatcher.class.getClassLoader(),
                    new Class<?>[] { SessionContext.class }, (proxy, m, args) -> {
                        rollbackOnly[0] |= "setRollbackOnly".equals(m.getName());
                        return m.getReturnType() == boolean.class ? "getRollbackOnly".equals(m.getName()) && rollbackOnly[0] : null;
                    }));
            bean.getClass().getMethod(method, ServiceContext.class).invoke(bean, ctx);
        } catch (InvocationTargetException e) {
            fail(ctx, e.getCause());
        } catch (ReflectiveOperationException | RemoteException e) {
            fail(ctx, new IllegalArgumentException("Serviço não encontrado: " + service + "." + method));
        } catch (SQLException e) {
            fail(ctx, e);
        } finally {
            endTransaction(ctx, rollbackOnly[0]);
            PecAuth.unregistry();
            ServiceContext.clearCurrent();
            JapeSession.reset();
        }
        return ctx;
    }

    /** Saves a record as the host's screens do: an update when its key finds a stored record, else an insert. */
    public static ServiceContext save(String entity, JsonObject fields, String sessionId, BigDecimal hostUser) {
        return asScreen(fields, sessionId, hostUser, () -> HostServer.GSON.toJsonTree(store(entity, fields).getValues()).getAsJsonObject());
    }

    private static DynamicVO store(String entity, JsonObject fields) throws Exception {
        DynamicVO vo = EntityStore.newRecord(entity);
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            vo.setProperty(field.getKey(), value(field.getValue()));
        }
        DynamicVO stored = EntityStore.findReferenced(vo, entity);
        if (stored == null) {
            return EntityStore.insert(entity, vo);
        }
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            stored.setProperty(field.getKey(), value(field.getValue()));
        }
        return EntityStore.update(entity, stored);
    }

    /** Removes the record whose key the fields give. */
    public static ServiceContext remove(String entity, JsonObject fields, String sessionId, BigDecimal hostUser) {
        return asScreen(fields, sessionId, hostUser, () -> delete(entity, fields));
    }

    private static JsonObject delete(String entity, JsonObject fields) throws Exception {
        DynamicVO key = new DynamicVO(entity);
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            key.setProperty(field.getKey(), value(field.getValue()));
        }
        DynamicVO stored = EntityStore.findReferenced(key, entity);
        if (stored == null) {
            throw new IllegalArgumentException("Registro não encontrado: " + entity);
        }
        EntityStore.delete(entity, stored);
        return null;
    }

    /** Runs a screen's change as the signed-in host user with a current ServiceContext, in the JapeSession properties of its session. */
    private static ServiceContext asScreen(JsonObject fields, String sessionId, BigDecimal hostUser, Callable<JsonObject> change) {
        ServiceContext ctx = new ServiceContext(fields, sessionId);
        ctx.makeCurrent();
        new AuthenticationInfo(null, hostUser, BigDecimal.ZERO, Integer.MAX_VALUE).makeCurrent();
        if (sessionId != null) {
            JapeSession.getProperties().putAll(SESSIONS.getOrDefault(sessionId, Map.of()));
        }
        try {
            ctx.setJsonResponse(change.call());
        } catch (Exception e) {
            fail(ctx, e);
            for (Map.Entry<String, Element> event : ctx.getClientEvents().entrySet()) {
                ctx.getJsonResponse().addProperty("evento", event.getKey());
                ctx.getJsonResponse().addProperty("mensagem", event.getValue().getText());
            }
        } finally {
            if (sessionId != null) {
                SESSIONS.put(sessionId, new HashMap<>(JapeSession.getProperties()));
            }
            AuthenticationInfo.clearCurrent();
            ServiceContext.clearCurrent();
            JapeSession.reset();
        }
        return ctx;
    }

    private static void endTransaction(ServiceContext ctx, boolean rollback) {
        try {
            Connection con = HostDatabase.connection();
            if (rollback) {
                con.rollback();
            } else {
                con.commit();
            }
            con.setAutoCommit(true);
        } catch (SQLException e) {
            fail(ctx, e);
        }
    }

    private static void fail(ServiceContext ctx, Throwable e) {
        ctx.setStatus(0);
        JsonObject error = new JsonObject();
        error.addProperty("erro", String.valueOf(e.getMessage()));
        ctx.setJsonResponse(error);
    }

    private static Object value(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (!element.isJsonPrimitive()) {
            return element.toString();
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return primitive.getAsBigDecimal();
        }
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean() ? "S" : "N";
        }
        return primitive.getAsString();
    }

    private static String text(JsonObject body, String name) {
        return body != null && body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static BigDecimal number(JsonObject body, String name) {
        String value = text(body, name);
        return value == null || value.isEmpty() ? null : new BigDecimal(value);
    }
}
