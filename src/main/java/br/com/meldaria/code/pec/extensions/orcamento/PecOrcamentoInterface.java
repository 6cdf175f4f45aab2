/*
 * Contract for module classes that create a quote from header data and its item list, returning
 * the new PecOrcamento. Implementations may throw any exception.
 */
package br.com.meldaria.code.pec.extensions.orcamento;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.code.pec.extensions.pedidos.PecDadosPedidos;

import java.util.List;

public interface PecOrcamentoInterface {
	public PecResponse<PecOrcamento> novoOrcamento(PecContexto<PecOrcamento> ctx,
			PecDadosPedidos dadosOrcamento, List<PecDadosPedidos.PecItensPedido> itensOrcamento) throws Exception;
}
