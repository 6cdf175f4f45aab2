/*
 * Model returned for a quote, carrying only the order number nuPedido set at construction and
 * adding no dynamic fields of its own.
 */
package br.com.meldaria.code.pec.extensions.orcamento;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;

import java.math.BigDecimal;

public class PecOrcamento extends PecModel {
	private BigDecimal nuPedido;

	public PecOrcamento(PecContexto<PecOrcamento> ctx, BigDecimal nuPedido) {
		super(ctx);
		this.nuPedido = nuPedido;
	}

	public BigDecimal getNuPedido() {
		return nuPedido;
	}

}
