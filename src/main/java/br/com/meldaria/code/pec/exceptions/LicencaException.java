/*
 * Checked exception that carries only a message and no cause.
 */
package br.com.meldaria.code.pec.exceptions;

public class LicencaException extends Exception {

	public LicencaException(String message) {
		super(message);
	}
}
