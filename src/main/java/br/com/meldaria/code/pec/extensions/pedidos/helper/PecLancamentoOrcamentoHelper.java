/*
 * Creates a budget note from a configured template note. The constructor loads the configuration
 * and the partner's contribution margin. inicializarCabecalhoOrcamento adapts the template header.
 * inicializarItens turns order items into item value objects with price, tax, margin, location and
 * discount. gerarOrcamento persists the header and then the items, and returns the new note
 * number. Calls must follow that order, because item setup reads the header, nuTab and the tax
 * fields, and gerarOrcamento refuses a missing header or empty items. Both initializers print
 * their errors instead of throwing them.
 */
package br.com.meldaria.code.pec.extensions.pedidos.helper;

import br.com.meldaria.code.pec.enums.ApresentacaoTaxaEnum;
import br.com.meldaria.code.pec.enums.TipoTaxaEnum;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.orcamento.PecOrcamento;
import br.com.meldaria.code.pec.extensions.pedidos.PecDadosPedidos;
import br.com.meldaria.code.pec.helper.ConsultaTabelaPrecoProdutoHelper;
import br.com.meldaria.code.pec.helper.NotaHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoConsultaPrecoHelper;
import br.com.meldaria.code.pec.lancamentonota.OrcamentoRegras;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.telas.NovoPedidoConfiguracao;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.PrePersistEntityState;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.comercial.BarramentoRegra;
import br.com.meldaria.modelcore.comercial.ComercialUtils;
import br.com.meldaria.modelcore.comercial.centrais.CACHelper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.MGECoreParameter;
import br.com.meldaria.ws.ServiceContext;

import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.StringUtils;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PecLancamentoOrcamentoHelper {

	private static final Logger LOGGER = new LogUtils(PecLancamentoOrcamentoHelper.class).getLogger();

	protected BigDecimal codUsuario;
	protected BigDecimal codParceiro;
	protected BigDecimal codContato;
	protected PecDadosPedidos dadosOrcamento;
	protected List<PecDadosPedidos.PecItensPedido> itensPedido;
	protected OrcamentoRegras orcamentoRegras;
	protected NovoPedidoConfiguracao.OrcamentoConfiguracao orcamentoConfiguracao;
	protected BigDecimal margemContribuicao;
	/**
	 * Extra header fields, written last onto the header so they override template and rule values.
	 */
	private Map<String, Object> campos;

	private BigDecimal nuNotaModelo;
	private PersistentLocalEntity notaModeloEntity;
	private BigDecimal nuTab;
	private DynamicVO notaVO;
	private List<DynamicVO> itensNotasVO;
	private TipoTaxaEnum tipoTaxaEnum;
	private ApresentacaoTaxaEnum apresentacaoTaxaEnum;
	private BigDecimal vlrTaxa;
	/**
	 * Stays null until the header is initialized; addTaxas unboxes it, so items built first fail
	 * with a NullPointerException that leaves itensNotasVO null.
	 */
	private Boolean existeTaxa;

	public PecLancamentoOrcamentoHelper(PecContexto<PecOrcamento> ctx, PecDadosPedidos dadosOrcamento,
										List<PecDadosPedidos.PecItensPedido> itensPedido) {

		this.codUsuario = ctx.getCodUsu();
		this.codParceiro = ctx.getCodParc();
		this.codContato = ctx.getCodContato();
		this.dadosOrcamento = dadosOrcamento;
		this.itensPedido = itensPedido;

		NovoPedidoConfiguracao novoPedidoConfiguracao = new NovoPedidoConfiguracao();
		LancarPedido dadosOrcamentoAux = new LancarPedido(dadosOrcamento);

		this.orcamentoConfiguracao = novoPedidoConfiguracao.getOrcamento();
		// The configured template note number feeds both the rules and, below, the template
		// lookup.
		this.orcamentoRegras = new OrcamentoRegras(this.codUsuario, this.codParceiro, this.codContato, dadosOrcamentoAux, orcamentoConfiguracao.getNuNota());
		this.margemContribuicao = this.orcamentoRegras.getMargemContribuicaoParceiro();
		this.campos = new HashMap<>();

		this.nuNotaModelo = orcamentoConfiguracao.getNuNota();

		LOGGER.info("[modelo-nota] = " + nuNotaModelo);
		LOGGER.info("[margem-contribuição] = " + this.margemContribuicao);
	}

	public DynamicVO inicializarCabecalhoOrcamento() throws MGEModelException {
		Map<String, Object> camposRegras = new HashMap<>();

		try {
			// Kept in a field because gerarOrcamento passes the template entity to
			// PrePersistEntityState.build.
			notaModeloEntity = NotaHelper.findNotaModelo(this.nuNotaModelo);
			camposRegras = orcamentoRegras.getValoresByRegras();

			Timestamp dateNow = TimeUtils.getNow();
			DynamicVO modeloNotaVO = (DynamicVO) notaModeloEntity.getValueObject();
			modeloNotaVO.setProperty("CODPARC", this.codParceiro);

			// NUNOTA is cleared so the header is not tied to the template's number; gerarOrcamento
			// reads the number from the persisted result instead.
			modeloNotaVO.setProperty("NUNOTA", null);
			modeloNotaVO.setProperty("DTMOV", dateNow);
			modeloNotaVO.setProperty("DTNEG", dateNow);
			modeloNotaVO.setProperty("DTFATUR", dateNow);
			modeloNotaVO.setProperty("HRMOV", null);
			modeloNotaVO.setProperty("STATUSNFE", null);
			modeloNotaVO.setProperty("STATUSNOTA", "P");
			modeloNotaVO.setProperty("VLRNOTA", BigDecimal.ZERO);
			modeloNotaVO.setProperty("CODVEND", BigDecimal.ZERO);
			modeloNotaVO.setProperty("OBSERVACAO", this.dadosOrcamento.getObservacao());

			// Rule values are applied after the fixed values, so a rule can override, for example,
			// CODVEND or STATUSNOTA.
			for (Map.Entry<String, Object> campo : camposRegras.entrySet()) {
				modeloNotaVO.setProperty(campo.getKey(), campo.getValue());
			}

			this.campos.put("PECUSU", this.codUsuario);
			this.campos.put("PECPARC", this.codParceiro);
			this.campos.put("PECCTT", this.codContato);
			// An empty origin defaults to "P".
			this.campos.put("PECORG", StringUtils.isEmpty(dadosOrcamento.getOrigem())? "P" : dadosOrcamento.getOrigem());

			// Applied after the rule values, so entries in campos, including ones added through
			// addFieldValue beforehand, win over both.
			for (Map.Entry<String, Object> campo : this.campos.entrySet()) {
				modeloNotaVO.setProperty(campo.getKey(), campo.getValue());
			}

			// The operation type comes from the template or rule value, read as zero when absent;
			// its DHALTER and TIPMOV are copied onto the header.
			DynamicVO topVO = ComercialUtils.getTipoOperacao(modeloNotaVO.asBigDecimalOrZero("CODTIPOPER"));
			modeloNotaVO.setProperty("DHTIPOPER", topVO.getProperty("DHALTER"));
			modeloNotaVO.setProperty("TIPMOV", topVO.getProperty("TIPMOV"));

			DynamicVO tipoVendaVO = ComercialUtils.getTipoNegociacao(modeloNotaVO.asBigDecimal("CODTIPVENDA"));
			// Caches the negotiation type's tax settings for addTaxas during item setup.
			taxasTipoNegociao(tipoVendaVO);

			ProdutoConsultaPrecoHelper consultaPreco = new ProdutoConsultaPrecoHelper(this.codParceiro, modeloNotaVO.asBigDecimal("CODEMP"), this.nuNotaModelo);
			// Stored so every item later gets the same NUTAB.
			this.nuTab = consultaPreco.getNuTab();

			this.notaVO = modeloNotaVO;
			return this.notaVO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notaVO;
	}

	/**
	 * Both Boolean flags are unboxed, so null fails and is caught. With inicializarPreco set,
	 * variations are expanded first and prices recalculated. The passed item objects are updated
	 * in place.
	 */
	public void inicializarItens(List<PecDadosPedidos.PecItensPedido> itens, Boolean inicializarPreco, Boolean inicializarLocal) {

		try {
			LOGGER.info("[ORCAMENTO][VALOR-MARGEM] " + this.margemContribuicao);

			if (inicializarPreco) {
				itens = buildListItens(itens);
			}

			EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();
			this.itensNotasVO = new ArrayList<>();

			Boolean vendedorNoItem = MGECoreParameter.getParameterAsBoolean("com.gol.vendedor.item");
			Boolean utilizaLocal = PreferenciasSistemaHelper.utilizaLocal();
			Boolean utilizaLocalPadrao = PreferenciasSistemaHelper.getLocalPadraoUtilizaLocal();
			Boolean sugereLocalPadraoParceio = NotaHelper.sugereLocalPadraoPorParceiro();
			BigDecimal localPadrao = PreferenciasSistemaHelper.getLocalPadrao();
			BigDecimal localPadraoEmpresa = NotaHelper.buscaLocalEmpresa(codParceiro, notaVO);
			// The partner's location is looked up only when that preference is on; otherwise it
			// stays null and is skipped below.
			BigDecimal localPadraoParceiro = sugereLocalPadraoParceio ? NotaHelper.buscaLocalParceiro(this.codParceiro) : null;

			ConsultaTabelaPrecoProdutoHelper.ParamCalculoPreco paramCalculoPreco = new ConsultaTabelaPrecoProdutoHelper.ParamCalculoPreco(null, this.codParceiro);

			for (PecDadosPedidos.PecItensPedido itemNota : itens) {
				DynamicVO produtoVO = (DynamicVO) BancoUtils.findEntityVO("Produto", itemNota.getCodProd());

				if (inicializarPreco) {
					itemNota.setValor(ConsultaTabelaPrecoProdutoHelper.calculaPrecoDinamico(itemNota.getCodProd(), itemNota.getCodLocal(), itemNota.getControle(), paramCalculoPreco));
				}

				// When the item's unit differs from the product's base unit, the price is
				// converted to the alternative volume.
				if (!produtoVO.asString("CODVOL").equals(itemNota.getCodVol())) {
					itemNota.setValor(ComercialUtils.calcularVolumeAlternativo(produtoVO.asBigDecimal("CODPROD"), itemNota.getCodVol(), " ", BigDecimal.ONE, itemNota.getValor()).getVlrVolAlternativo());
				}

				// Tax is applied before the margin, so the margin is computed on the taxed price.
				// For example, a price of 100 with 2% tax gives 102, and a 10% margin then gives
				// 112.20.
				addTaxas(itemNota);

				DynamicVO itemNotaVO = (DynamicVO) entityFacade.getDefaultValueObjectInstance("ItemNota");
				// A null location becomes zero; the rules below may still replace it.
				itemNota.setCodLocal(itemNota.getCodLocal() != null ? itemNota.getCodLocal() : BigDecimal.ZERO);

				itemNotaVO.setProperty("CODPROD", itemNota.getCodProd());
				itemNotaVO.setProperty("QTDNEG", itemNota.getQuantidade());
				itemNotaVO.setProperty("CODVOL", itemNota.getCodVol());
				itemNotaVO.setProperty("CONTROLE", itemNota.getControle());
				itemNotaVO.setProperty("CODVEND", vendedorNoItem ? this.notaVO.asBigDecimal("CODVEND") : BigDecimal.ZERO);
				itemNotaVO.setProperty("VLRDESC", BigDecimal.ZERO);
				itemNotaVO.setProperty("PERCDESC", BigDecimal.ZERO);
				itemNotaVO.setProperty("QTDCONFERIDA", BigDecimal.ZERO);
				itemNotaVO.setProperty("QTDENTREGUE", BigDecimal.ZERO);
				itemNotaVO.setProperty("QTDFAT", BigDecimal.ZERO);
				itemNotaVO.setProperty("PESOLIQ", BigDecimal.ZERO);
				itemNotaVO.setProperty("PESOBRUTO", BigDecimal.ZERO);
				itemNotaVO.setProperty("PRECOBASE", itemNota.getValor());

				// Location precedence is: the partner's non-zero default, then, when utilizaLocal
				// is on, the company's non-zero location, then the product's default when USALOCAL
				// is "S", then the system default when utilizaLocalPadrao is on. Without
				// inicializarLocal, the item's own location, or zero, is kept.
				if (inicializarLocal) {
					if (localPadraoParceiro != null && localPadraoParceiro.compareTo(BigDecimal.ZERO) != 0) {
						itemNota.setCodLocal(localPadraoParceiro);
					} else if (utilizaLocal) {
						Boolean usaLocal = "S".equals(produtoVO.asString("USALOCAL"));
						BigDecimal codLocalPadrao = produtoVO.asBigDecimal("CODLOCALPADRAO");
						if (localPadraoEmpresa != null && localPadraoEmpresa.compareTo(BigDecimal.ZERO) != 0) {
							itemNota.setCodLocal(localPadraoEmpresa);
						} else {
							if (usaLocal && codLocalPadrao != null) {
								itemNota.setCodLocal(codLocalPadrao);
							} else if (utilizaLocalPadrao) {
								itemNota.setCodLocal(localPadrao);
							}
						}
					}
				}

				BigDecimal valorBase = itemNota.getValor();
				// Margin is a percentage of the base price, rounded to the global price decimals.
				// For example, a base of 50 with a margin of 8 gives 50 × 8 / 100 = 4, so the unit
				// price is 54.
				BigDecimal valorMargem = BigDecimalUtil.getRounded((valorBase.multiply(this.margemContribuicao)).divide(BigDecimalUtil.CEM_VALUE, NotaHelper.MATH_CTX), ComercialUtils.getDecimaisPrecoGlobal());
				BigDecimal valorTotalProd = valorBase.add(valorMargem);
				// The item object is updated as well, so its value now includes the margin.
				itemNota.setValor(valorTotalProd);
				itemNotaVO.setProperty("VLRUNIT", valorTotalProd);
				itemNotaVO.setProperty("VLRUNIDPAD", valorTotalProd);
				LOGGER.info(String.format("[ORCAMENTO][CODPROD:%s][VALOR-BASE:%s][VALOR-MARGEM:%s][TOTAL:%s] ", itemNota.getCodProd().toString(), valorBase.toString(), valorMargem.toString(), valorTotalProd.toString()));

				itemNotaVO.setProperty("CONTROLE", itemNota.getControle());
				itemNotaVO.setProperty("CODLOCALORIG", itemNota.getCodLocal());

				// The gross total is unit price times quantity; for example, 54 × 3 = 162.
				BigDecimal valorTotal = itemNotaVO.asBigDecimalOrZero("VLRUNIT").multiply(itemNotaVO.asBigDecimalOrZero("QTDNEG"));
				itemNotaVO.setProperty("VLRTOT", valorTotal);

				itemNotaVO.setProperty("NUTAB", this.nuTab);

				// A non-zero discount sets these session properties, which are not reset here.
				// VLRDESC is the rounded percentage of the gross total: 10% of 162 is 16.20, while
				// VLRTOT stays at the gross 162.
				if (itemNota.getDesconto() != null && BigDecimal.ZERO.compareTo(itemNota.getDesconto()) != 0) {
					JapeSession.putProperty("br.com.meldaria.mgefin.mostrar.sugestao.venda", true);
					JapeSession.putProperty("br.com.meldaria.mgecom.gradeItens.pedidoWeb", false);
					JapeSession.putProperty("br.com.meldaria.mgefin.recalculo.custopreco.Automatico", true);

					itemNotaVO.setProperty("PERCDESC", itemNota.getDesconto());

					BigDecimal valorDesconto = BigDecimalUtil.getRounded((valorTotal.multiply(itemNotaVO.asBigDecimal("PERCDESC"))).divide(BigDecimalUtil.CEM_VALUE, NotaHelper.MATH_CTX), ComercialUtils.getDecimaisPrecoGlobal());
					itemNotaVO.setProperty("VLRDESC", valorDesconto);
					itemNotaVO.setProperty("VLRTOT", valorTotal);
				}

				// The item's own extra fields are applied last and override any property set
				// above.
				for (Map.Entry<String, Object> campo : itemNota.getCampos().entrySet()) {
					itemNotaVO.setProperty(campo.getKey(), campo.getValue());
				}

				this.itensNotasVO.add(itemNotaVO);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.itensNotasVO = null;
		}
	}

	/**
	 * The header is persisted through CACHelper with the template entity. Its new NUNOTA is read
	 * back, and the items are then inserted under that number. Every failure, including the checks
	 * below, is rethrown as MGEModelException with the original message.
	 */
	public BigDecimal gerarOrcamento() throws MGEModelException {
		try {
			ServiceContext ctx = ServiceContext.getCurrent();
			EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();

			if (this.notaVO == null) { throw new MGEModelException("Por favor informe inicialize o cabeçalho da nota!"); }
			if (this.itensNotasVO == null || this.itensNotasVO.isEmpty()) { throw new MGEModelException("Por favor informe inicialize o item da nota!"); }

			PrePersistEntityState cabPreState = PrePersistEntityState.build(entityFacade, "CabecalhoNota", this.notaVO, null, this.notaModeloEntity);
			CACHelper cacHelper = new CACHelper();
			BarramentoRegra bRegrasCab = cacHelper.incluirAlterarCabecalho(ctx, cabPreState);

			DynamicVO novaNota = bRegrasCab.getState().getNewVO();
			if (novaNota == null) { throw new MGEModelException("Erro interno: Não foi possivel gerar a nota."); }

			BigDecimal nuNota = novaNota.asBigDecimal("NUNOTA");
			Collection<PrePersistEntityState> itensNotaPPS = NotaHelper.modelarItensNota(this.itensNotasVO);

			// "ignorar.liberacao.alcada" is true only while items are inserted, and the finally
			// block resets it even when insertion fails.
			JapeSession.putProperty("ignorar.liberacao.alcada", Boolean.TRUE);
			try {
				cacHelper.incluirAlterarItem(nuNota, ctx, itensNotaPPS, false);
			} finally {
				JapeSession.putProperty("ignorar.liberacao.alcada", Boolean.FALSE);
			}

			return nuNota;
		} catch (Exception e) {
			System.out.println("[PEC][ERRO][GERAR_PEDIDO]");
			e.printStackTrace();
			throw new MGEModelException(e.getMessage());
		}
	}

	/**
	 * existeTaxa is true only when TAXAJURO is present and non-zero. A null tipoVendaVO throws,
	 * and the header initializer catches it.
	 */
	private void taxasTipoNegociao(DynamicVO tipoVendaVO) {

		this.tipoTaxaEnum = TipoTaxaEnum.getTipoBySigla(tipoVendaVO.asString("TIPTAXA"));
		this.apresentacaoTaxaEnum = ApresentacaoTaxaEnum.getTipoBySigla(tipoVendaVO.asString("TIPJURO"));
		this.vlrTaxa = tipoVendaVO.asBigDecimal("TAXAJURO");
		this.existeTaxa = this.vlrTaxa != null && BigDecimal.ZERO.compareTo(this.vlrTaxa) != 0;
	}

	/**
	 * Adds tax only for the JURO type presented as INCLUIR_PRECO_PRODUTO. For example, a price of
	 * 100 at 2.5 becomes 102.50. On error the price is left unchanged.
	 */
	private void addTaxas(PecDadosPedidos.PecItensPedido itemNota) {

		if (existeTaxa) {
			if (TipoTaxaEnum.JURO.equals(tipoTaxaEnum) && ApresentacaoTaxaEnum.INCLUIR_PRECO_PRODUTO.equals(apresentacaoTaxaEnum)) {
				try {
					BigDecimal valorTaxa = BigDecimalUtil.getRounded((itemNota.getValor().multiply(this.vlrTaxa)).divide(BigDecimalUtil.CEM_VALUE, NotaHelper.MATH_CTX), ComercialUtils.getDecimaisPrecoGlobal());
					itemNota.setValor(itemNota.getValor().add(valorTaxa));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each variation becomes a copy of its item with that variation's control and quantity, so an
	 * item with two variations yields two entries. Items without variations pass through as the
	 * same object, and the order is kept.
	 */
	private List<PecDadosPedidos.PecItensPedido> buildListItens(List<PecDadosPedidos.PecItensPedido> itens) {
		List<PecDadosPedidos.PecItensPedido> itensNota = new ArrayList<>();
		for (PecDadosPedidos.PecItensPedido item : itens) {
			if (item.getVariacoes() != null && !item.getVariacoes().isEmpty()) {
				for (LancarPedido.VariacaoItem variacaoItem : item.getVariacoes()) {
					PecDadosPedidos.PecItensPedido itemVariacao = new PecDadosPedidos.PecItensPedido(item);
					itemVariacao.setControle(variacaoItem.getControle());
					itemVariacao.setQuantidade(variacaoItem.getQuantidade());

					itensNota.add(itemVariacao);
				}
			} else {
				itensNota.add(item);
			}
		}

		return itensNota;
	}

	/**
	 * Entries reach the header only when added before inicializarCabecalhoOrcamento, which
	 * overwrites the PECUSU, PECPARC, PECCTT and PECORG keys.
	 */
	public void addFieldValue(String campo, Object valor) {
		this.getCampos().put(campo, valor);
	}

	public Map<String, Object> getCampos() {
		return campos;
	}
}
