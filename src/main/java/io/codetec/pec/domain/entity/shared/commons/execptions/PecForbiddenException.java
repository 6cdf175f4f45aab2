package io.codetec.pec.domain.entity.shared.commons.execptions;

/**
 * The requested action is not allowed.
 */
public class PecForbiddenException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This is a checked exception, so callers must declare or handle it.
     */
    public PecForbiddenException(String message) {
        super(message);
    }
}
