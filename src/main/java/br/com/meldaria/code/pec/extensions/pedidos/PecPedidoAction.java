/*
 * Front for order queries. It forwards to a PecPedidoInterface implementation loaded from a custom
 * module by class name. listar and detalhes first set the context entity to CabecalhoNota, which
 * PecPedido and PecDetalhePedido then use to look up the order record. The three-argument
 * constructor must be used before any call.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecCustomAction;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecParametroRelatorio;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.custommodule.CustomModuleLoader;

import java.math.BigDecimal;

public class PecPedidoAction extends PecCustomAction {

	private static final String MASTER_ENTITY = "CabecalhoNota";

	private static final String DETAIL_ENTITY = "ItemNota";

	private PecPedidoInterface action;

	/**
	 * Leaves action null, so the operations throw NullPointerException on an instance built this
	 * way.
	 */
	public PecPedidoAction() {
		super();
	}

	/**
	 * The cast throws ClassCastException if the loaded class does not implement
	 * PecPedidoInterface.
	 */
	public PecPedidoAction(String className, BigDecimal nuModulo, EntityFacade entityFacade) throws Exception {
		super();
		this.action = (PecPedidoInterface) CustomModuleLoader.getClass(entityFacade, nuModulo, className).newInstance();
	}

	public PecPageResponse<PecPedido> listar(PecContexto<PecPedido> ctx) {
        // Must come before delegating, because the models built for this context read the record
        // from ctx.getEntity().
        ctx.setEntity(MASTER_ENTITY);
		return action.listar(ctx);
	}

	public PecResponse<PecDetalhePedido> detalhes(PecContexto<PecDetalhePedido> ctx) {
		ctx.setEntity(MASTER_ENTITY);
		return action.detalhes(ctx);
	}

	/**
	 * Forwards the raw context without setting an entity.
	 */
	public PecListResponse<PecParametroRelatorio> parametrosRelatorio(PecContexto ctx) {
		return action.parametrosRelatorio(ctx);
	}

	@Override
	public Class<?> getInterfaceToSearch() throws Exception {
		return PecPedidoInterface.class;
	}

}
