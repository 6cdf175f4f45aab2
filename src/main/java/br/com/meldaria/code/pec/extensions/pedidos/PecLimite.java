/*
 * Carries the flag from validaLimitePedido that says whether an order total passed the limit
 * check. It may be null.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;

public class PecLimite extends PecModel {
	private Boolean valorValido;

	public PecLimite(PecContexto<PecLimite> ctx, Boolean valorValido) {
		super(ctx);
		this.valorValido = valorValido;
	}
	
	public Boolean getValorValido() {
		return valorValido;
	}
}
