// Stand-in for the host ERP's ModuleMgr: the one module manager, keeping a session with its front facade per session id.
package br.com.meldaria.modulemgr;

import br.com.meldaria.modelcore.facades.MGEFrontFacade;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleMgr {
    private static final ModuleMgr SINGLETON = new ModuleMgr();
    private final Map<String, MgeSession> sessions = new ConcurrentHashMap<>();

    /** A user's session on the host, holding the front facade its calls go through. */
    public static class MgeSession {
        private final String sessionId;
        private MGEFrontFacade mgeFrontFacade;

        MgeSession(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getSessionId() {
            return sessionId;
        }

        public synchronized MGEFrontFacade getMgeFrontFacade() {
            if (mgeFrontFacade == null) {
                mgeFrontFacade = new MGEFrontFacade();
            }
            return mgeFrontFacade;
        }
    }

    private ModuleMgr() {
    }

    public static ModuleMgr getSingleton() {
        return SINGLETON;
    }

    /** The session of that id, opened on first use; a null id gets a session of its own. */
    public MgeSession getMgeSession(String sessionId) {
        if (sessionId == null) {
            return new MgeSession(null);
        }
        return sessions.computeIfAbsent(sessionId, MgeSession::new);
    }
}
