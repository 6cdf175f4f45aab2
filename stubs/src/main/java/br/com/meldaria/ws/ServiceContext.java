// Stand-in for the host ERP's ServiceContext: one service call, with its JSON body, its JSON response,
// its status (1 ok, 0 failed) and the HTTP request with its session; current per thread.
package br.com.meldaria.ws;

import br.com.meldaria.modelcore.auth.AuthenticationInfo;

import com.google.gson.JsonObject;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.jdom.Element;

public class ServiceContext {
    private static final ThreadLocal<ServiceContext> CURRENT = new ThreadLocal<>();
    private final JsonObject jsonRequestBody;
    private final String sessionId;
    private JsonObject jsonResponse;
    private int status = 1;
    private AuthenticationInfo autentication;
    private final Map<String, Element> clientEvents = new LinkedHashMap<>();

    public ServiceContext(JsonObject jsonRequestBody, String sessionId) {
        this.jsonRequestBody = jsonRequestBody;
        this.sessionId = sessionId == null ? UUID.randomUUID().toString() : sessionId;
    }

    public static ServiceContext getCurrent() {
        return CURRENT.get();
    }

    public void makeCurrent() {
        CURRENT.set(this);
    }

    public static void clearCurrent() {
        CURRENT.remove();
    }

    public JsonObject getJsonRequestBody() {
        return jsonRequestBody;
    }

    public JsonObject getJsonResponse() {
        return jsonResponse;
    }

    public void setJsonResponse(JsonObject jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public AuthenticationInfo getAutentication() {
        return autentication;
    }

    public void setAutentication(AuthenticationInfo autentication) {
        this.autentication = autentication;
    }

    /** An event for the host's screen, such as a question to the user, by its name. */
    public void addClientEvent(String name, Element content) {
        clientEvents.put(name, content);
    }

    public Map<String, Element> getClientEvents() {
        return clientEvents;
    }

    /** The HTTP request of the call; only its session's id is served. */
    public HttpServletRequest getHttpRequest() {
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpSession.class },
                (proxy, method, args) -> "getId".equals(method.getName()) ? sessionId : null);
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
                (proxy, method, args) -> "getSession".equals(method.getName()) ? session : null);
    }
}
