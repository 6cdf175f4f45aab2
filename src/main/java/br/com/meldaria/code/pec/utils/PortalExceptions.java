package br.com.meldaria.code.pec.utils;

/**
 * Unchecked exception carrying only a message. It can be thrown without a throws clause.
 */
public class PortalExceptions extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PortalExceptions(String message) {
		super(message);
	}

}
