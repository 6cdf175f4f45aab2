// Stand-in for the host ERP's MGEModelException: a business error whose message reaches the user.
package br.com.meldaria.modelcore;

public class MGEModelException extends Exception {
    private static final long serialVersionUID = 1L;

    public MGEModelException(String message) {
        super(message);
    }

    public MGEModelException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public MGEModelException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Throws the error as a MGEModelException, keeping its message. */
    public static void throwMe(Throwable e) throws MGEModelException {
        if (e instanceof MGEModelException) {
            throw (MGEModelException) e;
        }
        throw new MGEModelException(e.getMessage(), e);
    }
}
