/*
 * Contract that a custom module implements for order queries: paged list, single detail, item list
 * and report parameters. PecPedidoAction wraps an instance of it.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecParametroRelatorio;
import br.com.meldaria.code.pec.extensions.PecResponse;

public interface PecPedidoInterface {

	public PecPageResponse<PecPedido> listar(PecContexto<PecPedido> ctx);

	public PecResponse<PecDetalhePedido> detalhes(PecContexto<PecDetalhePedido> ctx);

	/**
	 * No method in PecPedidoAction forwards to this one.
	 */
	public PecListResponse<PecItemPedido> itens(PecContexto<PecItemPedido> ctx);

	public PecListResponse<PecParametroRelatorio> parametrosRelatorio(PecContexto ctx);

}
