/*
 * Unchecked exception for a required input left empty, built from a ready message or from a field
 * and a step.
 */
package io.codetec.pec.usecase.commons.exceptions;

/**
 * A required input was not informed.
 */
public class RequiredParametersException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RequiredParametersException(String message) {
        super(message);
    }

    /**
     * Builds a Portuguese message that names the field first and the step second.
     */
    public RequiredParametersException(String field, String step) {
        super(String.format("O campo %s é obrigatório na etapa %s!", field, step));
    }
}
