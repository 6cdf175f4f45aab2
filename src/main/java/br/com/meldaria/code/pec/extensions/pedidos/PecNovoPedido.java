/*
 * Carries the number of the order created by novoPedido, returned inside a PecResponse.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;

import java.math.BigDecimal;

public class PecNovoPedido extends PecModel{
	private BigDecimal nuPedido;

	public PecNovoPedido(PecContexto<PecNovoPedido> ctx, BigDecimal nuPedido) {
		super(ctx);
		this.nuPedido = nuPedido;
	}
	
	public BigDecimal getNuPedido() {
		return nuPedido;
	}
}
