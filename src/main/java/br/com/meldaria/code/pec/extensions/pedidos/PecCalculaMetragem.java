/*
 * Holds the total value that a calcularMetragem implementation returns inside a PecResponse. The
 * value is fixed at construction and only read afterwards.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;

import java.math.BigDecimal;

public class PecCalculaMetragem extends PecModel{
	private BigDecimal valorTotal;
	
	public PecCalculaMetragem(PecContexto<PecCalculaMetragem> ctx, BigDecimal valorTotal) {
		super(ctx);
		this.valorTotal = valorTotal;
	}
	
	public BigDecimal getValorTotal() {
		return valorTotal;
	}
}
