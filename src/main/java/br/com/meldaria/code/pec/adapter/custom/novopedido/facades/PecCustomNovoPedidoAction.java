/*
 * Loads a subclass of PecCustomNovoPedido by class name from a custom module and forwards the new
 * order operations to it. The instance is created once in the constructor, and each listing method
 * passes its context straight to it, so a CustomDefaultResponseException from a method the
 * subclass does not override reaches the caller.
 */
package br.com.meldaria.code.pec.adapter.custom.novopedido.facades;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomAction;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.novopedido.dto.PecEnderecoEntregaDTO;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.pedidos.PecTipoNegociacao;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.custommodule.CustomModuleLoader;

import java.math.BigDecimal;

public class PecCustomNovoPedidoAction extends PecCustomAction {

    private PecCustomNovoPedido action;

    /**
     * Leaves action null, so calling either listing method on an object built this way throws
     * NullPointerException.
     */
    public PecCustomNovoPedidoAction() {
    }

    public PecCustomNovoPedidoAction(String className, BigDecimal moduleID, EntityFacade entityFacade) throws Exception {
        // The loaded class needs an accessible no-argument constructor and must extend
        // PecCustomNovoPedido, or the cast fails with ClassCastException.
        this.action = (PecCustomNovoPedido) CustomModuleLoader.getClass(entityFacade, moduleID, className).newInstance();
    }

    public PecCustomListResponse<PecEnderecoEntregaDTO> listarEnderecosEntrega(PecCustomContext<PecEnderecoEntregaDTO> ctx) throws Exception {
        return action.listarEnderecoEntrega(ctx);
    }

    public PecListResponse<PecTipoNegociacao> listarTiposNegociacao(PecContexto<PecTipoNegociacao> ctx) throws CustomDefaultResponseException {
        return action.listarTiposNegociacao(ctx);
    }

    /**
     * Returns the marker interface PecCustomNovoPedidoInterface as the interface to search.
     */
    @Override
    public Class<?> getInterfaceToSearch() throws Exception {
        return PecCustomNovoPedidoInterface.class;
    }

}
