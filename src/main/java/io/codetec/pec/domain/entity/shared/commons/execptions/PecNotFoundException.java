package io.codetec.pec.domain.entity.shared.commons.execptions;

/**
 * The requested resource does not exist.
 */
public class PecNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This is a checked exception, so callers must declare or handle it.
     */
    public PecNotFoundException(String message) {
        super(message);
    }
}
