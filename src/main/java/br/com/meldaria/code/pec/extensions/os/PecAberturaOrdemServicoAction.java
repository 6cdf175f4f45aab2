/*
 * Serves the lookups used when opening a service order: contract products, the options of one
 * field, and available series. The three-argument constructor loads the implementation by class
 * name and module ID and casts it to PecAberturaOrdemServicoInterface. Every method forwards its
 * context unchanged to that instance.
 */
package br.com.meldaria.code.pec.extensions.os;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecCustomAction;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.custommodule.CustomModuleLoader;

import java.math.BigDecimal;

public class PecAberturaOrdemServicoAction extends PecCustomAction {

	private static final String MASTER_ENTITY = "OrdemServico";

	private PecAberturaOrdemServicoInterface action;

	/**
	 * Leaves action null, so the forwarding methods need an instance built with the loading
	 * constructor.
	 */
	public PecAberturaOrdemServicoAction() {
	}

	public PecAberturaOrdemServicoAction(String className, BigDecimal moduleID, EntityFacade entityFacade)
			throws Exception {

		// Fails with ClassCastException when the loaded class does not implement the interface.
		this.action = (PecAberturaOrdemServicoInterface) CustomModuleLoader.getClass(entityFacade, moduleID, className)
				.newInstance();
	}

	@Override
	public Class<?> getInterfaceToSearch() throws Exception {
		return PecAberturaOrdemServicoInterface.class;
	}

	/**
	 * Método responsável pela listagem dos produtos de contrato.
	 */
	public PecPageResponse<PecProdutoContrato> listarProdutosContrato(PecContexto<PecProdutoContrato> ctx) {
		// No entity is set on ctx here, so the implementation sees whatever entity the caller put
		// there.
		return this.action.listarProdutosContrato(ctx);
	}

	/**
	 * Método responsável por buscar as opções de um campo específico
	 */
	public PecListResponse<PecOpcaoOrdemServico> listarOpcoesCampo(PecContexto<PecOpcaoOrdemServico> ctx) {
		return this.action.listarOpcoesCampo(ctx);
	}

	/**
	 * Método responsável por listar séries disponíveis para abertura de ordem de
	 * serviço
	 */
	public PecPageResponse<PecSerie> listarSeries(PecContexto<PecSerie> ctx) {
		return this.action.listarSeries(ctx);
	}
}
