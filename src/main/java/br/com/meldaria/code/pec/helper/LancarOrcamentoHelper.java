/*
 * Launches a budget note for a user, partner and contact. The constructor loads the budget
 * configuration, builds an OrcamentoRegras bound to that configuration's NuNota, and reads the
 * partner's contribution margin once. gerar first lets OrcamentoPersonalizacao handle the launch.
 * Only when that returns its default response does it continue: LancarNotaHelper builds the
 * header, buildItens prices every item with the stored margin, and the priced items are passed
 * back to LancarNotaHelper to launch the note. The static getTipOperacao query is independent of
 * instance state.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.helper.nota.LancarNotaHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoConsultaPrecoHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoLocalPadraoHelper;
import br.com.meldaria.code.pec.lancamentonota.OrcamentoRegras;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.personalizacao.OrcamentoPersonalizacao;
import br.com.meldaria.code.pec.telas.NovoPedidoConfiguracao;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.comercial.ComercialUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.List;

import org.apache.log4j.Logger;

public class LancarOrcamentoHelper {

	private static final Logger LOGGER = new LogUtils(LancarOrcamentoHelper.class).getLogger();
	protected BigDecimal codUsuario;
	protected BigDecimal codParceiro;
	protected BigDecimal codContato;
	protected LancarPedido dadosOrcamento;
	protected OrcamentoRegras orcamentoRegras;
	protected NovoPedidoConfiguracao.OrcamentoConfiguracao orcamentoConfiguracao;
	/**
	 * Filled in the constructor from OrcamentoRegras and used as a percentage in buildItens. It is
	 * not refreshed afterwards, so one instance prices every item with the same margin.
	 */
	protected BigDecimal margemContribuicao;

	/**
	 * Gerar uma instância de Orçamento
	 *
	 * @param codUsuario     Instância da {@link BigDecimal}
	 * @param codParceiro    Instância da {@link BigDecimal}
	 * @param codContato     Instância da {@link BigDecimal}
	 * @param dadosOrcamento Instância da {@link LancarPedido}
	 * 
	 */
	public LancarOrcamentoHelper(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato,
			LancarPedido dadosOrcamento) {
		this.codUsuario = codUsuario;
		this.codParceiro = codParceiro;
		this.codContato = codContato;
		this.dadosOrcamento = dadosOrcamento;
		NovoPedidoConfiguracao novoPedidoConfiguracao = new NovoPedidoConfiguracao();
		orcamentoConfiguracao = novoPedidoConfiguracao.getOrcamento();
		// The same OrcamentoRegras instance is later handed to LancarNotaHelper, so the rules used
		// for header and items share state with the getters below.
		orcamentoRegras = new OrcamentoRegras(codUsuario, codParceiro, codContato, dadosOrcamento,
				orcamentoConfiguracao.getNuNota());
		margemContribuicao = orcamentoRegras.getMargemContribuicaoParceiro();
	}

	/**
	 * Método que executa as chamadas para a geração de orçamento.
	 *
	 * @return Instância da {@link BigDecimal}
	 * @throws Exception Possível exceção se o sistema falhar na geração do
	 *                   orçamento
	 */
	public BigDecimal gerar() throws Exception {

		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbc = null;
		try {
			// Only the JapeSession is opened here. The wrapper's session is not opened explicitly,
			// yet the finally block closes both, even when personalization returns early.
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfFacade.getJdbcWrapper();

			OrcamentoPersonalizacao personalizacao = new OrcamentoPersonalizacao(orcamentoConfiguracao, codUsuario,
					codParceiro, codContato, dwfFacade);
			BigDecimal nuNotaPersonalizacao = personalizacao.lancar(dadosOrcamento);
			// A non-default personalization response means the custom launch replaced the standard
			// flow. Its note number is returned and no items are priced.
			if (!personalizacao.defaultResponse()) {
				return nuNotaPersonalizacao;
			}

			LancarNotaHelper lancarNotaHelper = new LancarNotaHelper(orcamentoConfiguracao.getNuNota(), codParceiro,
					orcamentoRegras);
			// The header must be initialized first because buildItens needs the company code that
			// LancarNotaHelper exposes only after this step.
			lancarNotaHelper.inicializarCabecalho();
			buildItens(lancarNotaHelper.getCodEmp());

			// Items are read from dadosOrcamento after buildItens has overwritten each item's
			// local and value. Reordering these calls would launch unpriced items.
			lancarNotaHelper.inicializarItens(dadosOrcamento.getItens(), false, false);

			BigDecimal nuNotaGerada = lancarNotaHelper.lancar();
			return nuNotaGerada;
		} finally {
			JdbcWrapper.closeSession(jdbc);
			JapeSession.close(hnd);
		}

	}

	public NovoPedidoConfiguracao.OrcamentoConfiguracao getConfiguracao() {
		return this.orcamentoConfiguracao;
	}

	public BigDecimal getValorAdiconal() {
		return orcamentoRegras.getValorAdicional();
	}

	public List<KeyValueObject> getCamposValoresAdicionais() {
		return orcamentoRegras.getCamposValoresAdicionais();
	}

	/**
	 * Returns CODTIPOPER from the first row of the query. It returns null when the query yields no
	 * rows or when any exception is printed.
	 */
	public static BigDecimal getTipOperacao() {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);

			sql.appendSql(
					"SELECT CODTIPOPER FROM TGFCAB WHERE ( TIPMOV = 'P' OR (CODTIPOPER IN (SELECT CODTIPOPER FROM TGFCAB CAB INNER JOIN PECNPD NPD ON NPD.NUNOTAORC = CAB.NUNOTA )))");
			rs = sql.executeQuery();
			// Only the first row is read, so with several matching notes the result depends on the
			// database's row order.
			if (!rs.next()) {
				return null;
			}
			return rs.getBigDecimal("CODTIPOPER");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			NativeSql.releaseResources(sql);
			JdbcUtils.closeResultSet(rs);
			JdbcWrapper.closeSession(jdbc);
		}
		return null;
	}

	/**
	 * Método que executa as chamadas para a construção os itens do orçamento.
	 */
	protected void buildItens(BigDecimal codEmp) {

		LOGGER.info("[ORCAMENTO][VALOR-MARGEM] " + margemContribuicao);

		ProdutoConsultaPrecoHelper consultaPreco = new ProdutoConsultaPrecoHelper(codParceiro, codEmp,
				orcamentoConfiguracao.getNuNota());
		try {
			ProdutoLocalPadraoHelper localPadraoHelper = new ProdutoLocalPadraoHelper(orcamentoConfiguracao.getNuNota(),
					codParceiro, codEmp);
			for (LancarPedido.ItensPedido itemPedido : dadosOrcamento.getItens()) {
				// The product entity is loaded by code. If no product is found, the CODVOL
				// comparison below fails, and the catch block turns that failure into a
				// RuntimeException.
				DynamicVO produtoVO = (DynamicVO) BancoUtils.findEntityVO("Produto", itemPedido.getCodProd());
				BigDecimal codLocal = localPadraoHelper.busca(itemPedido.getCodProd());
				BigDecimal valorBase = consultaPreco.consulta(itemPedido.getCodProd(), itemPedido.getCodLocal(),
						itemPedido.getControle());

				// When the item uses a unit other than the product's base CODVOL, the base price
				// is converted to that unit before the margin is applied.
				if (!produtoVO.asString("CODVOL").equals(itemPedido.getCodVol())) {
					valorBase = ComercialUtils.calcularVolumeAlternativo(produtoVO.asBigDecimal("CODPROD"),
							itemPedido.getCodVol(), " ", BigDecimal.ONE, valorBase).getVlrVolAlternativo();
				}

				// The margin is valorBase times margemContribuicao divided by
				// BigDecimalUtil.CEM_VALUE. It is rounded to the global price decimals, and the
				// total is base plus this rounded margin.
				BigDecimal valorMargem = BigDecimalUtil
						.getRounded(valorBase.multiply(margemContribuicao).divide(BigDecimalUtil.CEM_VALUE,
								NotaHelper.MATH_CTX), ComercialUtils.getDecimaisPrecoGlobal());

				BigDecimal valorTotal = valorBase.add(valorMargem);

				// The default local found above replaces whatever local the item arrived with. The
				// price lookup earlier still used the item's incoming local.
				itemPedido.setCodLocal(codLocal);
				itemPedido.setValor(valorTotal);
				LOGGER.info(String.format("[ORCAMENTO][CODPROD:%s][VALOR-BASE:%s][VALOR-MARGEM:%s][TOTAL:%s] ",
						itemPedido.getCodProd().toString(), valorBase.toString(), valorMargem.toString(),
						valorTotal.toString()));
			}

		} catch (Exception e) {
			// An exception here is printed and rethrown, so the budget is not launched with
			// partially priced items.
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

}
