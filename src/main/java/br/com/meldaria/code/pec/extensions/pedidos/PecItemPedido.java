/*
 * Model for an order item returned by PecPedidoInterface.itens. It adds no state to PecModel.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;

public class PecItemPedido extends PecModel {

	public PecItemPedido(PecContexto<PecItemPedido> ctx) {
		super(ctx);
	}
}
