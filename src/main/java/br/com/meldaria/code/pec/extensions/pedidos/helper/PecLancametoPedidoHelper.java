/*
 * Builds a pending sales order from a template note and persists it through the commercial rule
 * layer. The calls must run in order: inicializarCabecalhoPedido, then inicializarItensPedidos,
 * then gerarPedido. The header step copies the template, applies rule-derived values and the map
 * of extra fields, and loads the negotiation-type rate and the price lookup. The item step turns
 * each PecItensPedido into an ItemNota value object, optionally splitting it into variation or lot
 * lines, pricing it and applying the rate. gerarPedido saves the header first, reads the new note
 * number, then saves the items under that number.
 */
package br.com.meldaria.code.pec.extensions.pedidos.helper;

import br.com.meldaria.code.pec.enums.ApresentacaoTaxaEnum;
import br.com.meldaria.code.pec.enums.TipoTaxaEnum;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.pedidos.PecDadosPedidos;
import br.com.meldaria.code.pec.extensions.pedidos.PecDadosPedidos.PecItensPedido;
import br.com.meldaria.code.pec.extensions.pedidos.PecNovoPedido;
import br.com.meldaria.code.pec.helper.ConsultaTabelaPrecoProdutoHelper;
import br.com.meldaria.code.pec.helper.NotaHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoConsultaPrecoHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoControleLoteHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoControleLoteHelper.Lote;
import br.com.meldaria.code.pec.helper.produtos.ProdutoControleLoteHelper.ParamControleLote;
import br.com.meldaria.code.pec.helper.produtos.ProdutoLocalPadraoHelper;
import br.com.meldaria.code.pec.lancamentonota.NovoPedidoRegras;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.model.LancarPedido.VariacaoItem;
import br.com.meldaria.code.pec.utils.BancoUtils;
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
import java.util.Map.Entry;

public class PecLancametoPedidoHelper {

  /**
   * Supplies the user, partner and contact codes that are written to the header and used for rule,
   * price, local and lot lookups.
   */
  private PecContexto<PecNovoPedido> ctx;

  private BigDecimal nuNotaModelo;
  /**
   * Extra header fields. They are copied onto the header after the rule values, so they override
   * both the template defaults and the rule values. The header step also writes the PECUSU,
   * PECPARC, PECCTT and PECORG entries into this map.
   */
  private Map<String, Object> campos;
  /**
   * Loaded template entity. It is also passed to PrePersistEntityState.build when the header is
   * saved.
   */
  private PersistentLocalEntity notaModeloEntity;
  private DynamicVO notaVO;
  private List<DynamicVO> itensNotasVO;

  /**
   * Price table number from consultaPreco. It is stamped as NUTAB on every item line.
   */
  private BigDecimal nuTab;
  /**
   * The type, presentation, rate and existeTaxa flag are read from the negotiation type during
   * header setup and used only by addTaxas.
   */
  private TipoTaxaEnum tipoTaxaEnum;
  private ApresentacaoTaxaEnum apresentacaoTaxaEnum;
  private BigDecimal vlrTaxa;
  private Boolean existeTaxa;
  private ProdutoConsultaPrecoHelper consultaPreco;

  public PecLancametoPedidoHelper(final PecContexto<PecNovoPedido> ctx) {
    this.ctx = ctx;
    this.campos = new HashMap<>();
  }

  public void inicializarCabecalhoPedido() throws Exception {
    inicializarCabecalhoPedido(PreferenciasSistemaHelper.getModeloNotaPedido(), null);
  }

  public void inicializarCabecalhoPedido(final PecDadosPedidos pedido) throws Exception {
    inicializarCabecalhoPedido(PreferenciasSistemaHelper.getModeloNotaPedido(), pedido);
  }

  /**
   * Throws only when the template number is null or zero. Any later failure is printed and
   * swallowed, so the method returns whatever notaVO already held, which is null on a first call.
   */
  public DynamicVO inicializarCabecalhoPedido(final BigDecimal nuModeloNota, final PecDadosPedidos pedido) throws MGEModelException {
    this.nuNotaModelo = nuModeloNota;
    if (nuModeloNota == null || BigDecimal.ZERO.compareTo(nuModeloNota) == 0) {
      throw new MGEModelException("Por favor informe o modelo da nota!");
    }
    // Rule values are computed only when a pedido is given. If the rule evaluation fails, the
    // header continues with no rule values.
    Map<String, Object> camposRegras = new HashMap<>();
    if (pedido != null) {
      final LancarPedido lancarPedido = new LancarPedido(pedido);
      final NovoPedidoRegras regrasLancamentoPedidoHelper = new NovoPedidoRegras(ctx.getCodUsu(), ctx.getCodParc(), ctx.getCodContato(), lancarPedido, nuNotaModelo);
      try {
        camposRegras = regrasLancamentoPedidoHelper.getValoresByRegras();
      } catch (final Exception e1) {
        e1.printStackTrace();
      }
    }

    try {
      this.notaModeloEntity = NotaHelper.findNotaModelo(nuModeloNota);
      final Timestamp dateNow = TimeUtils.getNow();
      final DynamicVO modeloNotaVO = (DynamicVO) notaModeloEntity.getValueObject();
      // On the template copy, the partner is set, NUNOTA and the status and time fields are
      // cleared, both dates are set to now, and the note is marked pending with zero total and
      // vendor.
      modeloNotaVO.setProperty("CODPARC", ctx.getCodParc());
      modeloNotaVO.setProperty("NUNOTA", null);
      modeloNotaVO.setProperty("DTMOV", dateNow);
      modeloNotaVO.setProperty("DTNEG", dateNow);
      modeloNotaVO.setProperty("HRMOV", null);
      modeloNotaVO.setProperty("STATUSNFE", null);
      modeloNotaVO.setProperty("STATUSNOTA", "P");
      modeloNotaVO.setProperty("VLRNOTA", BigDecimal.ZERO);
      modeloNotaVO.setProperty("CODVEND", BigDecimal.ZERO);
      modeloNotaVO.setProperty("OBSERVACAO", pedido != null ? pedido.getObservacao() : null);

      // Applied after the defaults above, so a rule may replace any of them, such as CODVEND.
      for (final Entry<String, Object> campo : camposRegras.entrySet()) {
        modeloNotaVO.setProperty(campo.getKey(), campo.getValue());
      }
      campos.put("PECUSU", ctx.getCodUsu());
      campos.put("PECPARC", ctx.getCodParc());
      campos.put("PECCTT", ctx.getCodContato());
      // Origin falls back to "P" when there is no pedido or its origin is empty.
      campos.put("PECORG", pedido == null || StringUtils.isEmpty(pedido.getOrigem()) ? "P" : pedido.getOrigem());

      for (final Entry<String, Object> campo : campos.entrySet()) {
        modeloNotaVO.setProperty(campo.getKey(), campo.getValue());
      }

      // Looks up the operation type by CODTIPOPER, using zero when it is absent, and copies its
      // change timestamp and movement type onto the header.
      final DynamicVO topVO = ComercialUtils.getTipoOperacao(modeloNotaVO.asBigDecimalOrZero("CODTIPOPER"));
      modeloNotaVO.setProperty("DHTIPOPER", topVO.getProperty("DHALTER"));
      modeloNotaVO.setProperty("TIPMOV", topVO.getProperty("TIPMOV"));
      final DynamicVO tipoVendaVO = ComercialUtils.getTipoNegociacao(modeloNotaVO.asBigDecimal("CODTIPVENDA"));

      // Must run before any item pricing, because addTaxas reads the fields this call sets.
      taxasTipoNegociao(tipoVendaVO);
      // Built from the header's final partner and company. Its table number becomes nuTab, and
      // buildListItens uses it to price items.
      consultaPreco = new ProdutoConsultaPrecoHelper(modeloNotaVO.asBigDecimal("CODPARC"), modeloNotaVO.asBigDecimal("CODEMP"), nuModeloNota);
      nuTab = consultaPreco.getNuTab();
      this.notaVO = modeloNotaVO;
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return this.notaVO;
  }

  /**
   * The Boolean flags are unboxed, so both must be non-null. When either flag is set, the list is
   * rebuilt by buildListItens; otherwise the items are used as given. Any failure leaves
   * itensNotasVO null, and gerarPedido then refuses to run.
   */
  public void inicializarItensPedidos(List<PecItensPedido> itens, final Boolean inicializarPreco, final Boolean inicializarLocal) {
    try {
      if (inicializarPreco || inicializarLocal) {
        itens = buildListItens(itens, inicializarPreco, inicializarLocal);
      }
      final EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();
      this.itensNotasVO = new ArrayList<DynamicVO>();
      final Boolean vendedorNoItem = MGECoreParameter.getParameterAsBoolean("com.gol.vendedor.item");
      PreferenciasSistemaHelper.utilizaLocal();
      PreferenciasSistemaHelper.getLocalPadraoUtilizaLocal();
      final Boolean sugereLocalPadraoParceio = NotaHelper.sugereLocalPadraoPorParceiro();
      PreferenciasSistemaHelper.getLocalPadrao();
      NotaHelper.buscaLocalEmpresa(ctx.getCodParc(), notaVO);
      final BigDecimal localPadraoParceiro = sugereLocalPadraoParceio ? NotaHelper.buscaLocalParceiro(ctx.getCodParc()) : null;
      new ConsultaTabelaPrecoProdutoHelper.ParamCalculoPreco(null, ctx.getCodParc());

      for (final PecItensPedido itemNota : itens) {
        final DynamicVO produtoVO = (DynamicVO) BancoUtils.findEntityVO("Produto", itemNota.getCodProd());

        // Converts the value to the item's alternative unit only when this method did not price
        // the item. When inicializarPreco is set, buildListItens has already converted the price,
        // so each value is converted once.
        if (!inicializarPreco && !produtoVO.asString("CODVOL").equals(itemNota.getCodVol())) {
          itemNota.setValor(ComercialUtils.calcularVolumeAlternativo(produtoVO.asBigDecimal("CODPROD"), itemNota.getCodVol(), " ", BigDecimal.ONE, itemNota.getValor()).getVlrVolAlternativo());
        }
        final DynamicVO itemNotaVO = (DynamicVO) entityFacade.getDefaultValueObjectInstance("ItemNota");
        // A missing local becomes zero before it is written as CODLOCALORIG.
        itemNota.setCodLocal(itemNota.getCodLocal() != null ? itemNota.getCodLocal() :  BigDecimal.ZERO);

        itemNotaVO.setProperty("CODPROD", itemNota.getCodProd());
        itemNotaVO.setProperty("QTDNEG", itemNota.getQuantidade());
        itemNotaVO.setProperty("CODVOL", itemNota.getCodVol());
        itemNotaVO.setProperty("CONTROLE", itemNota.getControle());
        // The header vendor is used only when the parameter is on; otherwise the line gets vendor
        // zero.
        itemNotaVO.setProperty("CODVEND", vendedorNoItem ? notaVO.asBigDecimal("CODVEND") : BigDecimal.ZERO);

        itemNotaVO.setProperty("VLRDESC", BigDecimal.ZERO);
        itemNotaVO.setProperty("PERCDESC", BigDecimal.ZERO);
        itemNotaVO.setProperty("QTDCONFERIDA", BigDecimal.ZERO);
        itemNotaVO.setProperty("QTDENTREGUE", BigDecimal.ZERO);
        itemNotaVO.setProperty("QTDFAT", BigDecimal.ZERO);
        itemNotaVO.setProperty("PESOLIQ", BigDecimal.ZERO);
        itemNotaVO.setProperty("PESOBRUTO", BigDecimal.ZERO);
        // Unit price, base price and standard-unit value all start from the same item value.
        itemNotaVO.setProperty("VLRUNIT", itemNota.getValor());
        itemNotaVO.setProperty("PRECOBASE", itemNota.getValor());
        itemNotaVO.setProperty("VLRUNIDPAD", itemNota.getValor());

        if (itemNota.getCodEmp() != null) {
          itemNotaVO.setProperty("CODEMP", itemNota.getCodEmp());
        }

        itemNotaVO.setProperty("CONTROLE", itemNota.getControle());

        itemNotaVO.setProperty("CODLOCALORIG", itemNota.getCodLocal());

        // Gross total, for example 12.50 × 4 = 50.00. The discount below leaves VLRTOT unchanged.
        final BigDecimal valorTotal = itemNotaVO.asBigDecimalOrZero("VLRUNIT").multiply(itemNotaVO.asBigDecimalOrZero("QTDNEG"));
        itemNotaVO.setProperty("VLRTOT", valorTotal);
        itemNotaVO.setProperty("NUTAB", nuTab);

        // A non-zero percentage sets the session flags, then VLRDESC = rounded total × PERCDESC /
        // 100. For example, 50.00 × 10 / 100 = 5.00.
        if (itemNota.getDesconto() != null && (BigDecimal.ZERO.compareTo(itemNota.getDesconto()) != 0)) {
          JapeSession.putProperty("br.com.meldaria.mgefin.mostrar.sugestao.venda", Boolean.TRUE);
          JapeSession.putProperty("br.com.meldaria.mgecom.gradeItens.pedidoWeb", Boolean.FALSE);
          JapeSession.putProperty("br.com.meldaria.mgefin.recalculo.custopreco.Automatico", Boolean.TRUE);
          itemNotaVO.setProperty("PERCDESC", itemNota.getDesconto());
          final BigDecimal valorDesconto = BigDecimalUtil.getRounded(valorTotal.multiply(itemNotaVO.asBigDecimal("PERCDESC")).divide(BigDecimalUtil.CEM_VALUE, NotaHelper.MATH_CTX), ComercialUtils.getDecimaisPrecoGlobal());
          itemNotaVO.setProperty("VLRDESC", valorDesconto);
          itemNotaVO.setProperty("VLRTOT", valorTotal);
        }

        // The item's own field map is applied last, so it can override any value computed above.
        for (final Entry<String, Object> campo : itemNota.getCampos().entrySet()) {
          itemNotaVO.setProperty(campo.getKey(), campo.getValue());
        }
        itensNotasVO.add(itemNotaVO);
      }
    } catch (final Exception e) {
      e.printStackTrace();
      this.itensNotasVO = null;
    }
  }

  /**
   * Requires both an initialized header and a non-empty item list. Every exception, including
   * those two checks, is rethrown as an MGEModelException with the original message.
   */
  public BigDecimal gerarPedido() throws MGEModelException {
    BigDecimal nuNota = null;
    try {
      final ServiceContext ctx = ServiceContext.getCurrent();
      final EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();

      if (notaVO == null) {
        throw new MGEModelException("Por favor informe inicialize o cabeçalho da nota!");
      }

      if (this.itensNotasVO == null || this.itensNotasVO.isEmpty()) {
        throw new MGEModelException("Por favor informe inicialize o item da nota!");
      }

      final PrePersistEntityState cabPreState = PrePersistEntityState.build(entityFacade, "CabecalhoNota", notaVO, null, this.notaModeloEntity);
      final CACHelper cacHelper = new CACHelper();
      final BarramentoRegra bRegrasCab = cacHelper.incluirAlterarCabecalho(ctx, cabPreState);
      // The saved header's new value object supplies NUNOTA. The items are saved under that
      // number.
      final DynamicVO novaNota = bRegrasCab.getState().getNewVO();
      if (novaNota == null) {
        throw new MGEModelException("Erro interno: Não foi possivel gerar a nota.");
      }
      nuNota = novaNota.asBigDecimal("NUNOTA");

      final Collection<PrePersistEntityState> itensNotaPPS = NotaHelper.modelarItensNota(this.itensNotasVO);
      // The approval-bypass session flag is on only while the items are saved. The finally block
      // turns it off even if that save throws.
      JapeSession.putProperty("ignorar.liberacao.alcada", Boolean.TRUE);
      try {
        cacHelper.incluirAlterarItem(nuNota, ctx, itensNotaPPS, false);
      } finally {
        JapeSession.putProperty("ignorar.liberacao.alcada", Boolean.FALSE);
      }
    } catch (final Exception e) {
      System.out.println("[PEC][ERRO][GERAR_PEDIDO]");
      e.printStackTrace();
      throw new MGEModelException(e.getMessage());
    }
    return nuNota;
  }

  /**
   * Reads the rate type, presentation and percentage. existeTaxa is true only for a non-null,
   * non-zero rate.
   */
  private void taxasTipoNegociao(final DynamicVO tipoVendaVO) {
    tipoTaxaEnum = TipoTaxaEnum.getTipoBySigla(tipoVendaVO.asString("TIPTAXA"));
    apresentacaoTaxaEnum = ApresentacaoTaxaEnum.getTipoBySigla(tipoVendaVO.asString("TIPJURO"));
    vlrTaxa = tipoVendaVO.asBigDecimal("TAXAJURO");
    existeTaxa = vlrTaxa != null && BigDecimal.ZERO.compareTo(vlrTaxa) != 0;
  }

  /**
   * Adds the rate only for interest-type rates presented inside the product price. For example,
   * 200.00 at 2.5 gives a rounded 5.00, so the value becomes 205.00. On failure the value stays as
   * it was.
   */
  private void addTaxas(final PecItensPedido itemNota) {
    if (existeTaxa && (TipoTaxaEnum.JURO.equals(tipoTaxaEnum) && ApresentacaoTaxaEnum.INCLUIR_PRECO_PRODUTO.equals(apresentacaoTaxaEnum))) {
      try {
        final BigDecimal valorTaxa = BigDecimalUtil.getRounded(itemNota.getValor().multiply(vlrTaxa).divide(BigDecimalUtil.CEM_VALUE, NotaHelper.MATH_CTX), ComercialUtils.getDecimaisPrecoGlobal());
        itemNota.setValor(itemNota.getValor().add(valorTaxa));
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Expands the input into order lines. An item with variations yields one copy per variation,
   * with that variation's controle and quantity, and the original itself is not added. A
   * lot-controlled product yields one line per lot. Any other item is kept as is. Reads notaVO and
   * consultaPreco, so the header must be initialized first.
   */
  private List<PecItensPedido> buildListItens(final List<PecItensPedido> itens, final boolean inicializarPreco, final boolean inicializarLocal) {
    final List<PecItensPedido> itensNota = new ArrayList<>();
    try {
      final ProdutoLocalPadraoHelper localPadraoHelper = new ProdutoLocalPadraoHelper(nuNotaModelo, ctx.getCodParc(), notaVO.asBigDecimal("CODEMP"));
      for (final PecItensPedido item : itens) {
        final DynamicVO produtoVO = (DynamicVO) BancoUtils.findEntityVO("Produto", item.getCodProd());
        item.setProdutoVO(produtoVO);
        if (inicializarLocal) {
          // Replaces any given local with the default local found for the product.
          item.setCodLocal(localPadraoHelper.busca(item.getCodProd()));
        }
        if (item.getVariacoes() != null && !item.getVariacoes().isEmpty()) {
          for (final VariacaoItem variacaoItem : item.getVariacoes()) {
            final PecItensPedido itemVariacao = new PecItensPedido(item);
            itemVariacao.setControle(variacaoItem.getControle());
            itemVariacao.setQuantidade(variacaoItem.getQuantidade());
            itensNota.add(itemVariacao);
          }
        } else if ("L".equals(produtoVO.asString("TIPCONTEST"))) {
          boolean isFirst = true;
          final ParamControleLote paramControleLote = new ParamControleLote(produtoVO, item);
          paramControleLote.setCodEmp(notaVO.asBigDecimal("CODEMP"));
          paramControleLote.setCodParc(ctx.getCodParc());
          final ProdutoControleLoteHelper produtoControleLoteHelper = new ProdutoControleLoteHelper(paramControleLote);
          while (produtoControleLoteHelper.hasNext()) {
            final Lote lote = produtoControleLoteHelper.getNextLote();
            if (isFirst) {
              item.setQuantidade(lote.getQuantidade());
              item.setControle(lote.getControle());
              item.setCodLocal(lote.getCodLocal());
              item.setCodEmp(lote.getCodEmp());
              itensNota.add(item);
              isFirst = false;
            } else {
              final PecItensPedido itemVariacao = new PecItensPedido(item);
              itemVariacao.setQuantidade(lote.getQuantidade());
              itemVariacao.setControle(lote.getControle());
              itemVariacao.setCodLocal(lote.getCodLocal());
              itensNota.add(itemVariacao);
            }
          }
          // When no lot was returned, the original item is kept with its requested quantity.
          if (isFirst) {
            itensNota.add(item);
          }
        } else {
          itensNota.add(item);
        }
      }
      // Second pass over the expanded lines. The steps run in order: price lookup, then unit
      // conversion, then the rate. So the rate is applied to the converted price.
      for (final PecItensPedido item : itensNota) {
        if (inicializarPreco) {
          item.setValor(consultaPreco.consulta(item.getCodProd(), item.getCodLocal(), item.getControle()));
        }
        if (!item.getProdutoVO().asString("CODVOL").equals(item.getCodVol())) {
          if (inicializarPreco) {
            item.setValor(ComercialUtils.calcularVolumeAlternativo(item.getProdutoVO().asBigDecimal("CODPROD"), item.getCodVol(), " ", BigDecimal.ONE, item.getValor()).getVlrVolAlternativo());
          }
        }
        addTaxas(item);
      }
    } catch (final Exception e) {
      // Any failure discards every line built so far. The caller then ends up with an empty item
      // list, which gerarPedido rejects.
      e.printStackTrace();
      itensNota.clear();
    }
    return itensNota;
  }

  /**
   * Entries take effect only on the next inicializarCabecalhoPedido call, where they override rule
   * values.
   */
  public void addFieldValue(final String campo, final Object valor) {
    getCampos().put(campo, valor);
  }

  public BigDecimal getNuNotaModelo() {
    return nuNotaModelo;
  }

  public Map<String, Object> getCampos() {
    return campos;
  }

  /**
   * Replaces the map that inicializarCabecalhoPedido copies onto the header and into which it
   * writes the PEC fields.
   */
  public void setCampos(final Map<String, Object> campos) {
    this.campos = campos;
  }

  /**
   * This and the following setters go through the field map, so their values are applied after the
   * rule values and win over them.
   */
  public void setDefaultStatusNota() {
    addFieldValue("STATUSNOTA", "P");
  }

  public void setDefaultVlrNota() {
    addFieldValue("VLRNOTA", BigDecimal.ZERO);
  }

  public void setDefaultVendedor() {
    addFieldValue("CODVEND", BigDecimal.ZERO);
  }

  public void setDtMovNow() {
    addFieldValue("DTMOV", TimeUtils.getNow());
  }

  public void setDtNegNow() {
    addFieldValue("DTNEG", TimeUtils.getNow());
  }

}
