/*
 * Contract for module classes behind PecAberturaOrdemServicoAction: it returns paged contract
 * products, a plain list of options for one field, and paged series, each built from the given
 * context.
 */
package br.com.meldaria.code.pec.extensions.os;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.PecPageResponse;

public interface PecAberturaOrdemServicoInterface {

	public PecPageResponse<PecProdutoContrato> listarProdutosContrato(PecContexto<PecProdutoContrato> ctx);

	public PecListResponse<PecOpcaoOrdemServico> listarOpcoesCampo(PecContexto<PecOpcaoOrdemServico> ctx);

	public PecPageResponse<PecSerie> listarSeries(PecContexto<PecSerie> ctx);
}
