/*
 * Base class for custom new order modules: each operation throws CustomDefaultResponseException
 * unless a subclass overrides it, so a subclass needs to override only the operations it supports.
 */
package br.com.meldaria.code.pec.adapter.custom.novopedido.facades;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.novopedido.dto.PecEnderecoEntregaDTO;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.pedidos.PecTipoNegociacao;

public abstract class PecCustomNovoPedido {

    public PecCustomListResponse<PecEnderecoEntregaDTO> listarEnderecoEntrega(PecCustomContext<PecEnderecoEntregaDTO> ctx) throws Exception {
        throw new CustomDefaultResponseException();
    }

    /**
     * Uses the PecContexto and PecListResponse types from the extensions package, unlike the
     * address listing, which takes the custom context and returns the custom list response.
     */
    public PecListResponse<PecTipoNegociacao> listarTiposNegociacao(PecContexto<PecTipoNegociacao> ctx) throws CustomDefaultResponseException {
        throw new CustomDefaultResponseException();
    }

}
