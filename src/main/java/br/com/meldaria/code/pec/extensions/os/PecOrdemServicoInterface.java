/*
 * Contract for module classes behind PecOrdemServicoAction. That action sets the OrdemServico
 * entity before listar and detalhes, and ItemOrdemServico before listarItens, then delegates here.
 */
package br.com.meldaria.code.pec.extensions.os;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecResponse;

public interface PecOrdemServicoInterface {

	public PecPageResponse<PecOrdemServico> listar(PecContexto<PecOrdemServico> ctx);

	public PecResponse<PecDetalheOrdemServico> detalhes(PecContexto<PecDetalheOrdemServico> ctx);

	public PecPageResponse<PecItemOrdemServico> listarItens(PecContexto<PecItemOrdemServico> ctx);
}
