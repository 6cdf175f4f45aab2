package br.com.meldaria.code.pec.extensions.financeiro;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecCustomAction;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.PecModeloRelatorio;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecParametroRelatorio;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.custommodule.CustomModuleLoader;

import java.math.BigDecimal;

/**
 * Financial action that delegates every call to a PecFinanceiroInterface implementation loaded
 * from a custom module.
 */
public class PecFinanceiroAction extends PecCustomAction {

	private static final String MASTER_ENTITY = "Financeiro";

	private PecFinanceiroInterface action;

	/**
	 * Without-argument construction leaves action null, so any delegating method would throw until
	 * the other constructor is used.
	 */
	public PecFinanceiroAction() {
	}

	/**
	 * The class named by className must implement PecFinanceiroInterface, or the cast fails;
	 * instantiation needs a public no-argument constructor.
	 */
	public PecFinanceiroAction(String className, BigDecimal moduleID, EntityFacade entityFacade) throws Exception {
		this.action = (PecFinanceiroInterface) CustomModuleLoader.getClass(entityFacade, moduleID, className)
				.newInstance();
	}

	@Override
	public Class<?> getInterfaceToSearch() throws Exception {
		return PecFinanceiroInterface.class;
	}

	/**
	 * Método responsável por atender requisição de listagem das contas financeiras
	 */
	public PecPageResponse<PecFinanceiro> listar(PecContexto<PecFinanceiro> ctx) {
		// Only the listing fixes the entity; the other methods pass the context on with whatever
		// entity it already carries.
		ctx.setEntity(MASTER_ENTITY);

		return this.action.listar(ctx);
	}

	/**
	 * Método responsável por atender requisição de listagem dos parâmetros
	 * disponíveis para utilização como filtro de financeiro
	 */
	public PecListResponse<PecParametroRelatorio> parametrosRelatorio(PecContexto<PecParametroRelatorio> ctx) {
		return this.action.parametrosRelatorio(ctx);
	}

	/**
	 * Método responsável por atender requisição de obtenção do relatório de uma
	 * nota
	 */
	public PecResponse<PecModeloRelatorio> modeloRelatorioNota(PecContexto<PecModeloRelatorio> ctx) {
		return this.action.modeloRelatorioNota(ctx);
	}

	/**
	 * Método responsavel por realizar a validação se o parceiro possue liberação
	 * para gerar boleto
	 */
	public PecResponse<PecPermiteGerar> permiteGerarBoleto(PecContexto<PecPermiteGerar> ctx) {
		return this.action.permiteGerarBoleto(ctx);
	}

	/**
	 * Método responsavel por realizar a validação se o parceiro possue liberação
	 * para gerar nota
	 */
	public PecResponse<PecPermiteGerar> permiteGerarNota(PecContexto<PecPermiteGerar> ctx) {
		return this.action.permiteGerarNota(ctx);
	}

	/**
	 * Método responsavel por realizar a validação se o parceiro possue liberação
	 * para gerar nota XML
	 */
	public PecResponse<PecPermiteGerar> permiteGerarNotaXML(PecContexto<PecPermiteGerar> ctx) {
		return this.action.permiteGerarNotaXML(ctx);
	}
}
