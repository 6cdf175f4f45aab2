// Stand-in for the host ERP's PersistenceException: a refused change to a record.
package br.com.meldaria.jape;

public class PersistenceException extends Exception {
    private static final long serialVersionUID = 1L;

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Throws the error as a PersistenceException, keeping its message. */
    public static void throwMe(Throwable e) throws PersistenceException {
        if (e instanceof PersistenceException) {
            throw (PersistenceException) e;
        }
        throw new PersistenceException(e.getMessage(), e);
    }
}
