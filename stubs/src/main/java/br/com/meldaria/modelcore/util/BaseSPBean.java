// Stand-in for the host ERP's BaseSPBean: the base of the extension's service beans, holding the EJB
// session context, which an error thrown rolling back marks for rollback.
package br.com.meldaria.modelcore.util;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class BaseSPBean implements SessionBean {
    private static final long serialVersionUID = 1L;

    protected SessionContext context;

    public void ejbCreate() {
    }

    @Override
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        this.context = ctx;
    }

    @Override
    public void ejbRemove() {
    }

    @Override
    public void ejbActivate() {
    }

    @Override
    public void ejbPassivate() {
    }

    /** Makes the call's context current on this thread. */
    protected void setupContext(ServiceContext ctx) {
        ctx.makeCurrent();
    }

    /** The cron expression by which the host runs a scheduled bean; none for a service bean. */
    public String getScheduleConfig() throws Exception {
        return null;
    }

    /** What a scheduled bean does at each run. */
    public void onSchedule() throws Exception {
    }

    protected void throwExceptionRollingBack(Throwable e) throws MGEModelException {
        SPBeanUtils.throwExceptionRollingBack(e, context);
    }
}
