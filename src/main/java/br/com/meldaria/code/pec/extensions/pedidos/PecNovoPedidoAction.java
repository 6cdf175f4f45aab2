/*
 * Front for new-order operations. Every public operation forwards unchanged to a
 * PecNovoPedidoInterface implementation that is loaded from a custom module by class name. This
 * class adds no logic and sets no context entity, so the implementation prepares each context
 * itself. It must be built with the three-argument constructor before any operation is called.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecCustomAction;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.custommodule.CustomModuleLoader;

import java.math.BigDecimal;
import java.util.List;

public class PecNovoPedidoAction extends PecCustomAction { 
    
	private static final String MASTER_ENTITY = "CabecalhoNota";
	/**
	 * The loaded implementation that every operation forwards to.
	 */
	private PecNovoPedidoInterface action;
	
	/**
	 * Leaves action null, so any operation called on an instance built this way throws
	 * NullPointerException.
	 */
	public PecNovoPedidoAction() {
		super();
	}
	
	/**
	 * Resolves classeName inside module nuModulo and instantiates it with its no-argument
	 * constructor. The cast throws ClassCastException if the class does not implement
	 * PecNovoPedidoInterface.
	 */
	public PecNovoPedidoAction(String classeName, BigDecimal nuModulo, EntityFacade entityFacade) throws Exception {
		super();
		this.action = (PecNovoPedidoInterface) CustomModuleLoader.getClass(entityFacade, nuModulo, classeName).newInstance();
	}
	
	public PecListResponse<PecEnderecoEntrega> listarEnderecosEntrega(PecContexto<PecEnderecoEntrega> ctx) {
		return action.listarEnderecosEntrega(ctx);
	}
	
	public PecListResponse<PecTipoNegociacao> listarTiposNegociacao(PecContexto<PecTipoNegociacao> ctx) {
		return action.listarTiposNegociacao(ctx);
	}
	
	public PecResponse<PecPrevisaoEntrega> previsaoEntrega(PecContexto<PecPrevisaoEntrega> ctx) {
		return action.previsaoEntrega(ctx);
	}

	public PecPageResponse<PecProduto> listarProdutos(PecContexto<PecProduto> ctx) {
		return action.listarProdutos(ctx);
	}
	
	public PecResponse<PecPrecoProduto> calculaPrecoProduto(PecContexto<PecPrecoProduto> ctx) {
		return action.calculaPrecoProduto(ctx);
	}

	public PecResponse<PecNovoPedido> novoPedido(PecContexto<PecNovoPedido> pecContexto, PecDadosPedidos dadosPedidos, List<PecDadosPedidos.PecItensPedido> itensPedidos) throws Exception {
		return action.novoPedido(pecContexto, dadosPedidos, itensPedidos);
	}

	public PecResponse<PecCalculaMetragem> calcularMetragem(PecContexto<PecCalculaMetragem> pecContexto) throws Exception {
		return action.calcularMetragem(pecContexto);
	}

	public PecResponse<PecExibeFormulario> exibeFormulario(PecContexto<PecExibeFormulario> pecExibeFormulario)throws Exception {
		return action.exibeFormulario(pecExibeFormulario);
	}
	
	/**
	 * vlrTotal is passed through untouched. The implementation decides the outcome and returns it
	 * in a PecLimite.
	 */
	public PecResponse<PecLimite> validaLimitePedido(PecContexto<PecLimite> ctx, BigDecimal vlrTotal)throws Exception{
		return action.validaLimitePedido(ctx, vlrTotal);
	}
	
	public PecResponse<PecTituloAtraso> validaTitulosAtraso(PecContexto<PecTituloAtraso> pecTituloAtraso) throws Exception {
		return action.validaTitulosAtraso(pecTituloAtraso);
	}
	/**
	 * Reports PecNovoPedidoInterface as the interface tied to this action.
	 */
	@Override
	public Class<?> getInterfaceToSearch() throws Exception {
		return PecNovoPedidoInterface.class;
	}

}
