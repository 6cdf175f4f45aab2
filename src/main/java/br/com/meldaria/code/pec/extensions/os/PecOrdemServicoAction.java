package br.com.meldaria.code.pec.extensions.os;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecCustomAction;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.custommodule.CustomModuleLoader;

import java.math.BigDecimal;

/**
 * Service order action; sets the entity on the context before delegating to the module
 * implementation.
 */
public class PecOrdemServicoAction extends PecCustomAction {

	private static final String MASTER_ENTITY = "OrdemServico";
	private static final String DETAIL_ENTITY = "ItemOrdemServico";

	private PecOrdemServicoInterface action;

	public PecOrdemServicoAction() {
	}

	/**
	 * The loaded class must implement PecOrdemServicoInterface and have a public no-argument
	 * constructor.
	 */
	public PecOrdemServicoAction(String className, BigDecimal moduleID, EntityFacade entityFacade) throws Exception {
		this.action = (PecOrdemServicoInterface) CustomModuleLoader.getClass(entityFacade, moduleID, className).newInstance();
	}

	@Override
	public Class<?> getInterfaceToSearch() throws Exception {
		return PecOrdemServicoInterface.class;
	}

	/**
	 * Método responsável por atender requisição de listagem das Ordens de Serviço
	 * existentes
	 */
	public PecPageResponse<PecOrdemServico> listar(PecContexto ctx) {
		// Listing and details both work on the order entity; the item listing switches to the item
		// entity.
		ctx.setEntity(MASTER_ENTITY);

		return this.action.listar(ctx);
	}

	/**
	 * Método responsável por obter detalhes da Ordem de Serviço informada
	 */
	public PecResponse<PecDetalheOrdemServico> detalhes(PecContexto<PecDetalheOrdemServico> ctx) {
		ctx.setEntity(MASTER_ENTITY);

		return this.action.detalhes(ctx);
	}

	/**
	 * Método responsável por atender requisição de listagem dos Itens de Serviço
	 * existentes em uma Ordem de Serviço
	 */
	public PecPageResponse<PecItemOrdemServico> listarItens(PecContexto<PecItemOrdemServico> ctx) {
		// Overwrites any entity the caller set, so implementations always see the item entity
		// here.
		ctx.setEntity(DETAIL_ENTITY);

		return this.action.listarItens(ctx);
	}
}
