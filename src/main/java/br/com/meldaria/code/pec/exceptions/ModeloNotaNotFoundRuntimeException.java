/*
 * Checked exception, since it extends Exception and not RuntimeException, so throwing methods must
 * declare it; it wraps a message and optionally a cause.
 */
package br.com.meldaria.code.pec.exceptions;

public class ModeloNotaNotFoundRuntimeException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModeloNotaNotFoundRuntimeException(String message) {
		super(message);
	}

	public ModeloNotaNotFoundRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
