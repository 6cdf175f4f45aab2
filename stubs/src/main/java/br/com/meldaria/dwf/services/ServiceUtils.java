// Stand-in for the host ERP's ServiceUtils: the front facade of the session of the current service call.
package br.com.meldaria.dwf.services;

import br.com.meldaria.modelcore.facades.MGEFrontFacade;
import br.com.meldaria.modulemgr.ModuleMgr;
import br.com.meldaria.ws.ServiceContext;

public class ServiceUtils {

    /** The front facade of the current call's session (of a session of its own outside a call). */
    public static MGEFrontFacade getMGEFrontFacade() {
        ServiceContext ctx = ServiceContext.getCurrent();
        String sessionId = ctx == null ? null : ctx.getHttpRequest().getSession().getId();
        return ModuleMgr.getSingleton().getMgeSession(sessionId).getMgeFrontFacade();
    }
}
