// Stand-in for the host ERP's SPBeanUtils: marks the bean's transaction for rollback and throws the error
// as a MGEModelException.
package br.com.meldaria.modelcore.util;

import br.com.meldaria.modelcore.MGEModelException;

import javax.ejb.SessionContext;

public class SPBeanUtils {

    public static void throwExceptionRollingBack(Throwable e, SessionContext context) throws MGEModelException {
        if (context != null) {
            try {
                context.setRollbackOnly();
            } catch (IllegalStateException ignored) {
                // no transaction to mark
            }
        }
        MGEModelException.throwMe(e);
    }
}
