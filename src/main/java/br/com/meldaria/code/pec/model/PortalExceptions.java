/*
 * Unchecked exception that carries only a message text.
 */
package br.com.meldaria.code.pec.model;

public class PortalExceptions extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PortalExceptions(String mensagem) {
		super(mensagem);
	}
}
