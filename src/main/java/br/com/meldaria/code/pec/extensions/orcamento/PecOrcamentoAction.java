/*
 * Entry point for quote creation. The three-argument constructor loads a module class by name and
 * module ID, instantiates it and casts it to PecOrcamentoInterface. novoOrcamento forwards its
 * arguments to that instance unchanged.
 */
package br.com.meldaria.code.pec.extensions.orcamento;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecCustomAction;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.code.pec.extensions.pedidos.PecDadosPedidos;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.custommodule.CustomModuleLoader;

import java.math.BigDecimal;
import java.util.List;

public class PecOrcamentoAction extends PecCustomAction {
	private static final String MASTER_ENTITY = "CabecalhoNota";

	private PecOrcamentoInterface action;

	/**
	 * Leaves action null, so only instances built with the loading constructor can serve
	 * novoOrcamento.
	 */
	public PecOrcamentoAction() {
	}

	public PecOrcamentoAction(String className, BigDecimal moduleID, EntityFacade entityFacade) throws Exception {
		// Throws ClassCastException if the loaded class does not implement PecOrcamentoInterface.
		// newInstance needs an accessible no-argument constructor.
		this.action = (PecOrcamentoInterface) CustomModuleLoader.getClass(entityFacade, moduleID, className).newInstance();

	}

	public PecResponse<PecOrcamento> novoOrcamento(PecContexto<PecOrcamento> ctx,
			PecDadosPedidos dadosOrcamento, List<PecDadosPedidos.PecItensPedido> itensOrcamento) throws Exception {

		return this.action.novoOrcamento(ctx, dadosOrcamento, itensOrcamento);
	}

	@Override
	public Class<?> getInterfaceToSearch() throws Exception {
		return PecOrcamentoInterface.class;
	}
}
