/*
 * Brings an existing sales note in line with an edited order, keyed by product code. For products
 * in both, it reprices and resaves the note rows; it deletes note rows whose product left the
 * order, then creates rows for order products the note lacks. Last, it copies the order's
 * observation into the note header. The price-lookup helper and the tax settings live in static
 * fields. edicaoPedido fills them on each call and the pricing steps read them, so they must be
 * set before any item is priced. The method is static synchronized, so calls on this class run one
 * at a time.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.enums.ApresentacaoTaxaEnum;
import br.com.meldaria.code.pec.enums.TipoTaxaEnum;
import br.com.meldaria.code.pec.helper.produtos.ProdutoConsultaPrecoHelper;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.dwf.services.ServiceUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.util.JapeSessionContext;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.jape.vo.PrePersistEntityState;
import br.com.meldaria.jape.vo.ValueObjectManager;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.comercial.ComercialUtils;
import br.com.meldaria.modelcore.comercial.centrais.CACHelper;
import br.com.meldaria.modelcore.facades.DWFCRUDFacade;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.ws.ServiceContext;

import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.JsonUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Classe de edição e atualização de pedidos
 * 
 */
public class EdicaoPedidosHelper {

	private static final MathContext MATH_CTX = new MathContext(64, RoundingMode.HALF_UP);
	/**
	 * Price lookup built for the current edit from the partner, the note's company and the order
	 * note model. Both item-saving methods read it.
	 */
	private static ProdutoConsultaPrecoHelper consultaPreco;

	/**
	 * Tax settings of the note's negotiation type, written by taxasTipoNegociao and read by
	 * addTaxas. existeTaxa is a Boolean unboxed in addTaxas, so it must have been set first.
	 */
	private static TipoTaxaEnum tipoTaxaEnum;
	private static ApresentacaoTaxaEnum apresentacaoTaxaEnum;
	private static BigDecimal vlrTaxa;
	private static Boolean existeTaxa;

	/**
	 * Runs the steps in a fixed order: load tax settings and the price helper, update matching
	 * rows, delete dropped rows, add new rows, then save the observation. Any exception other than
	 * the observation update is printed and rethrown to the caller.
	 */
	public static synchronized void edicaoPedido(BigDecimal nuNota, LancarPedido pedido, ServiceContext ctx) throws Exception {
		try {
			AuthenticationInfo auth = (AuthenticationInfo) ctx.getAutentication();
			// The partner used for pricing comes from the request JSON, not from the note header.
			BigDecimal codParc = JsonUtils.getBigDecimal(ctx.getJsonRequestBody(), "CODPARC");
			DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNota);

			DynamicVO tipoVendaVO = ComercialUtils.getTipoNegociacao(
					notaVO.asBigDecimal("CODTIPVENDA"));
			// Must run before any item is priced, since addTaxas reads the fields it sets.
			taxasTipoNegociao(tipoVendaVO);

			Collection<DynamicVO> itensNotaCollection = JapeFactory.dao("ItemNota").find("NUNOTA = (?)",
					new Object[] { nuNota });

			List<DynamicVO> itensNota = new ArrayList<>();
			itensNota.addAll(itensNotaCollection);

			consultaPreco = new ProdutoConsultaPrecoHelper(codParc, notaVO.asBigDecimal("CODEMP"),
					PreferenciasSistemaHelper.getModeloNotaPedido());

			// Keeps only order items whose product already exists in the note, carrying the note's
			// SEQUENCIA and the order's quantity and discount.
			List<LancarPedido.ItensPedido> itensNotaAtualizados = atualizarItens(pedido.getItens(), itensNota);
			atualizarItensNaNota(itensNotaAtualizados, itensNota, auth);

			// Rebinds the list to the rows that survived deletion, so the add step compares
			// against what remains in the note.
			itensNota = verificarRetiradaItensNota(itensNota, pedido.getItens(), ctx);

			verificarAdicaoItensNaNota(itensNota, pedido.getItens(), nuNota, auth, codParc);

			try {
				Map<String, Object> campos = new HashMap<>();
				campos.put("OBSERVACAO", pedido.getObservacao());
				// Only OBSERVACAO is written to the header; an exception from this update is
				// caught and ignored.
				BancoUtils.atualizar("CabecalhoNota", nuNota, campos);
			} catch (Exception ex) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * For each note row, looks up its product in the order. Rows with no match are deleted through
	 * CACHelper using the entity found by NUNOTA and SEQUENCIA. Rows with a match are returned in
	 * their original order.
	 */
	private static List<DynamicVO> verificarRetiradaItensNota(Collection<DynamicVO> itensNota,
			List<LancarPedido.ItensPedido> itens, ServiceContext ctx) throws Exception {
		CACHelper cacHelper = new CACHelper();
		EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();
		List<DynamicVO> newItensNota = new ArrayList<>();
		EntityDAO itemDAO = ((DWFCRUDFacade) ServiceUtils.getMGEFrontFacade().getDWFCrudFacade())
				.getEntityDAO("ItemNota");

		for (DynamicVO itemVO : itensNota) {
			LancarPedido.ItensPedido item = buscarProdutoNoPedido(itemVO.asBigDecimal("CODPROD"), itens);
			PersistentLocalEntity itemEntity;

			if (item == null) {
				itemEntity = entityFacade.findEntityByPrimaryKey("ItemNota",
						new Object[] { itemVO.asBigDecimal("NUNOTA"), itemVO.asBigDecimal("SEQUENCIA") });

				// The CentralCompraVenda session flag is TRUE only around the delete call and is
				// set back to FALSE right after it.
				JapeSessionContext.putProperty("br.com.meldaria.com.CentralCompraVenda", Boolean.TRUE);
				cacHelper.excluirItemNota(itemVO, entityFacade, itemDAO, itemEntity, ctx);
				JapeSessionContext.putProperty("br.com.meldaria.com.CentralCompraVenda", Boolean.FALSE);
			} else {
				newItensNota.add(itemVO);
			}
		}

		return newItensNota;
	}

	/**
	 * Returns the first order item with the same product code, or null. compareTo ignores scale,
	 * so 5 and 5.00 match.
	 */
	private static LancarPedido.ItensPedido buscarProdutoNoPedido(BigDecimal codProd,
			List<LancarPedido.ItensPedido> itens) {
		for (LancarPedido.ItensPedido item : itens) {
			if (item.getCodProd().compareTo(codProd) == 0) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Adds a note row for every order item whose product is not among the remaining note rows.
	 */
	private static void verificarAdicaoItensNaNota(List<DynamicVO> itensNota, List<LancarPedido.ItensPedido> itens,
			BigDecimal nuNota, AuthenticationInfo auth, BigDecimal codParc) throws Exception {
		for (LancarPedido.ItensPedido item : itens) {
			if (buscarProdutoNaNota(item.getCodProd(), itensNota) == null) {
				adicionaItemNota(item, nuNota, itensNota, auth, codParc);
			}
		}
	}

	/**
	 * Returns the first note row whose CODPROD equals codProd by value, ignoring scale, or null
	 * when none matches.
	 */
	public static DynamicVO buscarProdutoNaNota(BigDecimal codProd, List<DynamicVO> itensNota) {
		for (DynamicVO itemNota : itensNota) {
			if (itemNota.asBigDecimal("CODPROD").compareTo(codProd) == 0) {
				return itemNota;
			}
		}
		return null;
	}

	/**
	 * Builds new order items only for products found in the note. SEQUENCIA and VLRUNIT come from
	 * the note row; product, quantity and discount come from the order. The result is empty when
	 * no product matches.
	 */
	private static List<LancarPedido.ItensPedido> atualizarItens(List<LancarPedido.ItensPedido> itens,
			List<DynamicVO> itensNota) throws Exception {
		List<LancarPedido.ItensPedido> itensAtualizados = new ArrayList<>();

		for (LancarPedido.ItensPedido item : itens) {
			DynamicVO itemNotaVO = buscarProdutoNaNota(item.getCodProd(), itensNota);
			if (itemNotaVO != null) {
				LancarPedido.ItensPedido itemAtualizado = new LancarPedido.ItensPedido(itemNotaVO.asBigDecimal("SEQUENCIA"),
						item.getCodProd(), item.getQuantidade(), itemNotaVO.asBigDecimal("VLRUNIT"));
				itemAtualizado.setDesconto(item.getDesconto());
				itensAtualizados.add(itemAtualizado);
			}
		}

		return itensAtualizados;
	}

	/**
	 * Builds a default ItemNota value object, fills product, quantity, unit, location, price and
	 * discount, and saves it as a new row through CACHelper.
	 */
	@SuppressWarnings("null")
	private static void adicionaItemNota(LancarPedido.ItensPedido itemNota, BigDecimal nuNota,
			List<DynamicVO> itensNota, AuthenticationInfo auth, BigDecimal codParc) throws Exception {

		// Busca a maior sequencia da nota
		BigDecimal sequencia = BigDecimal.ONE;
		for (DynamicVO itemVO : itensNota) {
			sequencia = itemVO.asBigDecimal("SEQUENCIA").compareTo(sequencia) > 0 ? itemVO.asBigDecimal("SEQUENCIA")
					: sequencia;
		}

		CACHelper cacHelper = new CACHelper();
		EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();
		DynamicVO itemNotaVO;
		// System preferences that decide the stock location when none is given by the product.
		Boolean utilizaLocal = PreferenciasSistemaHelper.utilizaLocal();
		Boolean utilizaLocalPadrao = PreferenciasSistemaHelper.getLocalPadraoUtilizaLocal();
		BigDecimal localPadrao = PreferenciasSistemaHelper.getLocalPadrao();
		DynamicVO produtoVO = (DynamicVO) BancoUtils.findEntityVO("Produto", itemNota.getCodProd());

		EntityVO entityVO = entityFacade.getDefaultValueObjectInstance("ItemNota");
		itemNotaVO = (DynamicVO) entityVO;

		// A missing location starts as zero, and is kept only if the rule below picks nothing.
		itemNota.setCodLocal(itemNota.getCodLocal() != null ? itemNota.getCodLocal() : BigDecimal.ZERO);

		itemNotaVO.setProperty("NUNOTA", nuNota);
		itemNotaVO.setProperty("CODPROD", itemNota.getCodProd());
		itemNotaVO.setProperty("QTDNEG", itemNota.getQuantidade());
		itemNotaVO.setProperty("CODVOL", itemNota.getCodVol());
		// Seller, discount, delivered, invoiced, checked quantities and weights start at zero for
		// a new row.
		itemNotaVO.setProperty("CODVEND", BigDecimal.ZERO);
		itemNotaVO.setProperty("VLRDESC", BigDecimal.ZERO);
		itemNotaVO.setProperty("PERCDESC", BigDecimal.ZERO);
		itemNotaVO.setProperty("QTDCONFERIDA", BigDecimal.ZERO);
		itemNotaVO.setProperty("QTDENTREGUE", BigDecimal.ZERO);
		itemNotaVO.setProperty("QTDFAT", BigDecimal.ZERO);
		itemNotaVO.setProperty("PESOLIQ", BigDecimal.ZERO);
		itemNotaVO.setProperty("PESOBRUTO", BigDecimal.ZERO);

		// With locations enabled, a product marked USALOCAL = "S" and having CODLOCALPADRAO uses
		// that location. Otherwise, if the default-location preference is on, the system default
		// is used. Example: USALOCAL = "N" with the default on gives localPadrao.
		if (utilizaLocal) {
			Boolean usaLocal = "S".equals(produtoVO.asString("USALOCAL"));
			BigDecimal codLocalPadrao = produtoVO.asBigDecimal("CODLOCALPADRAO");

			if (usaLocal && codLocalPadrao != null) {
				itemNota.setCodLocal(codLocalPadrao);
			} else if (utilizaLocalPadrao) {
				itemNota.setCodLocal(localPadrao);
			}
		}

		// A null lot control is stored as a single space, and the price lookup below receives that
		// same value.
		itemNotaVO.setProperty("CONTROLE", itemNota.getControle() == null ? " " : itemNota.getControle());

		itemNotaVO.setProperty("CODLOCALORIG", itemNota.getCodLocal());

		// The looked-up price gets the negotiation tax added before it is copied to VLRUNIT,
		// PRECOBASE and VLRUNIDPAD.
		itemNota.setValor(consultaPreco.consulta(itemNota.getCodProd(), itemNotaVO.asBigDecimal("CODLOCALORIG"),
				itemNotaVO.asString("CONTROLE")));
		addTaxas(itemNota);
		itemNotaVO.setProperty("VLRUNIT", itemNota.getValor());
		itemNotaVO.setProperty("PRECOBASE", itemNota.getValor());
		itemNotaVO.setProperty("VLRUNIDPAD", itemNota.getValor());

		// Gross total, VLRUNIT × QTDNEG; a null in either field counts as zero.
		BigDecimal valorTotal = itemNotaVO.asBigDecimalOrZero("VLRUNIT")
				.multiply(itemNotaVO.asBigDecimalOrZero("QTDNEG"));
		itemNotaVO.setProperty("VLRTOT", valorTotal);

		// Only a non-null, non-zero discount sets the session flags and computes VLRDESC. Example:
		// total 30.00 and PERCDESC 5 give 30.00 × 5 / 100 = 1.50, rounded to the global price
		// decimals. VLRTOT stays the gross 30.00.
		if (itemNota.getDesconto() != null && BigDecimal.ZERO.compareTo(itemNota.getDesconto()) != 0) {
			JapeSession.putProperty("br.com.meldaria.mgefin.mostrar.sugestao.venda", true);
			JapeSession.putProperty("br.com.meldaria.mgecom.gradeItens.pedidoWeb", false);
			JapeSession.putProperty("br.com.meldaria.mgefin.recalculo.custopreco.Automatico", true);

			itemNotaVO.setProperty("PERCDESC", itemNota.getDesconto());
			BigDecimal valorDesconto = BigDecimalUtil.getRounded(valorTotal.multiply(itemNotaVO.asBigDecimal("PERCDESC"))
					.divide(BigDecimalUtil.CEM_VALUE, NotaHelper.MATH_CTX), ComercialUtils.getDecimaisPrecoGlobal());
			itemNotaVO.setProperty("VLRDESC", valorDesconto);
			itemNotaVO.setProperty("VLRTOT", valorTotal);
		}

		ValueObjectManager manager = ValueObjectManager.getSingleton();
		// The value object is turned into a "row" XML element and then into a pre-persist state.
		// CACHelper saves the row in that form, with the note number taken from the row itself.
		Element itemElem = manager.buildElementFromValueObject(itemNotaVO, true, "row", null);
		PrePersistEntityState itemNotaState = CACHelper.buildPrePersistState(itemElem, "ItemNota");

		JapeSessionContext.putProperty("br.com.meldaria.com.CentralCompraVenda", Boolean.TRUE);
		cacHelper.incluirAlterarItem(itemNotaVO.asBigDecimal("NUNOTA"), null, auth,
				Arrays.asList(new PrePersistEntityState[] { itemNotaState }), false);
		JapeSessionContext.putProperty("br.com.meldaria.com.CentralCompraVenda", Boolean.FALSE);
	}

	/**
	 * Matches each order item against every note row with the same product, so two rows for one
	 * product are both updated. The unit price is looked up again from the row's location and
	 * control, and the VLRUNIT copied by atualizarItens is overwritten.
	 */
	private static void atualizarItensNaNota(List<LancarPedido.ItensPedido> itens, List<DynamicVO> itensNota,
			AuthenticationInfo auth) throws Exception {
		CACHelper cacHelper = new CACHelper();

		for (LancarPedido.ItensPedido item : itens) {
			for (DynamicVO itemVO : itensNota) {
				if (item.getCodProd().compareTo(itemVO.asBigDecimal("CODPROD")) == 0) {
					itemVO.setProperty("QTDNEG", item.getQuantidade());
					// Each row's tax calculation bases are set to null before it is resent.
					itemVO.setProperty("BASEICMS", null);
					itemVO.setProperty("BASESUBSTIT", null);
					itemVO.setProperty("BASEIPI", null);
					itemVO.setProperty("BASECALCSTEXTRANOTA", null);
					itemVO.setProperty("BASEISS", null);
					itemVO.setProperty("BASESTANT", null);
					itemVO.setProperty("BASESTFCPINTANT", null);
					itemVO.setProperty("BASESTUFDEST", null);
					itemVO.setProperty("BASESUBSTITANT", null);
					itemVO.setProperty("BASESUBSTITUNITORIG", null);
					itemVO.setProperty("BASESUBSTSEMRED", null);
					itemVO.setProperty("BASESTEXTRANOTA", null);

					// Repricing uses the row's existing CODLOCALORIG and CONTROLE, so the location
					// of an existing row is not changed.
					item.setValor(consultaPreco.consulta(item.getCodProd(), itemVO.asBigDecimal("CODLOCALORIG"),
							itemVO.asString("CONTROLE")));
					addTaxas(item);
					itemVO.setProperty("VLRUNIT", item.getValor());
					itemVO.setProperty("PRECOBASE", item.getValor());
					itemVO.setProperty("VLRUNIDPAD", item.getValor());

					// Same total and discount rule as for new rows. For example, 4 × 12.50 =
					// 50.00, and a 10% discount gives VLRDESC 5.00.
					BigDecimal valorTotal = itemVO.asBigDecimalOrZero("VLRUNIT")
							.multiply(itemVO.asBigDecimalOrZero("QTDNEG"));
					itemVO.setProperty("VLRTOT", valorTotal);

					if (item.getDesconto() != null && BigDecimal.ZERO.compareTo(item.getDesconto()) != 0) {
						JapeSession.putProperty("br.com.meldaria.mgefin.mostrar.sugestao.venda", true);
						JapeSession.putProperty("br.com.meldaria.mgecom.gradeItens.pedidoWeb", false);
						JapeSession.putProperty("br.com.meldaria.mgefin.recalculo.custopreco.Automatico", true);

						itemVO.setProperty("PERCDESC", item.getDesconto());
						BigDecimal valorDesconto = BigDecimalUtil.getRounded(
								valorTotal.multiply(itemVO.asBigDecimal("PERCDESC"))
										.divide(BigDecimalUtil.CEM_VALUE, NotaHelper.MATH_CTX),
								ComercialUtils.getDecimaisPrecoGlobal());
						itemVO.setProperty("VLRDESC", valorDesconto);
						itemVO.setProperty("VLRTOT", valorTotal);
					}

					ValueObjectManager manager = ValueObjectManager.getSingleton();
					Element itemElem = manager.buildElementFromValueObject(itemVO, true, "row", null);
					PrePersistEntityState itemNotaState = CACHelper.buildPrePersistState(itemElem, "ItemNota");

					JapeSessionContext.putProperty("br.com.meldaria.com.CentralCompraVenda", Boolean.TRUE);
					cacHelper.incluirAlterarItem(itemVO.asBigDecimal("NUNOTA"), null, auth,
							Arrays.asList(new PrePersistEntityState[] { itemNotaState }), false);
					JapeSessionContext.putProperty("br.com.meldaria.com.CentralCompraVenda", Boolean.FALSE);
				}
			}
		}
	}

	/**
	 * Reads the tax type, how it is presented and the rate from the negotiation type. existeTaxa
	 * is true only for a non-null, non-zero TAXAJURO.
	 */
	private static void taxasTipoNegociao(DynamicVO tipoVendaVO) {
		tipoTaxaEnum = TipoTaxaEnum.getTipoBySigla(tipoVendaVO.asString("TIPTAXA"));
		apresentacaoTaxaEnum = ApresentacaoTaxaEnum.getTipoBySigla(tipoVendaVO.asString("TIPJURO"));
		vlrTaxa = tipoVendaVO.asBigDecimal("TAXAJURO");
		existeTaxa = vlrTaxa != null && BigDecimal.ZERO.compareTo(vlrTaxa) != 0;
	}

	/**
	 * Adds the rate to the item's price only for an interest-type tax that is to be included in
	 * the product price. Example: price 20.00 at rate 2 adds 0.40, giving 20.40 after rounding to
	 * the global price decimals. If the calculation throws, the error is printed and the price
	 * stays as it was.
	 */
	private static void addTaxas(LancarPedido.ItensPedido itemNota) {
		if (existeTaxa && TipoTaxaEnum.JURO.equals(tipoTaxaEnum)
				&& ApresentacaoTaxaEnum.INCLUIR_PRECO_PRODUTO.equals(apresentacaoTaxaEnum)) {
			try {
				BigDecimal valorTaxa = BigDecimalUtil.getRounded(
						itemNota.getValor().multiply(vlrTaxa).divide(BigDecimalUtil.CEM_VALUE, NotaHelper.MATH_CTX),
						ComercialUtils.getDecimaisPrecoGlobal());
				itemNota.setValor(itemNota.getValor().add(valorTaxa));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
