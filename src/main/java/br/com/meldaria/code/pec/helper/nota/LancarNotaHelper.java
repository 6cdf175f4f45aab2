/*
 * Creates a new note (header plus items) by copying a template CabecalhoNota record found by
 * primary key, then persists it through CACHelper. The constructor loads the template and collects
 * header field values from a Regras callback. The calls must run in a fixed order. First
 * inicializarCabecalho prepares the header from the template. Then inicializarItens expands,
 * prices and converts the requested items into ItemNota value objects. Last, lancar inserts the
 * header, numbers the items and inserts them under the new note number. The first two steps print
 * their errors and leave notaVO or itensNotasVO null, and lancar rejects that state.
 */
package br.com.meldaria.code.pec.helper.nota;

import br.com.meldaria.code.pec.enums.ApresentacaoTaxaEnum;
import br.com.meldaria.code.pec.enums.TipoTaxaEnum;
import br.com.meldaria.code.pec.helper.NotaHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoConsultaPrecoHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoControleLoteHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoControleLoteHelper.Lote;
import br.com.meldaria.code.pec.helper.produtos.ProdutoControleLoteHelper.ParamControleLote;
import br.com.meldaria.code.pec.helper.produtos.ProdutoLocalPadraoHelper;
import br.com.meldaria.code.pec.model.LancarPedido.ItensPedido;
import br.com.meldaria.code.pec.model.LancarPedido.VariacaoItem;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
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
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LancarNotaHelper {
    /**
     * Primary key of the template note; every constructor rejects null and zero before loading it.
     */
    private BigDecimal nuNotaModelo;
    private BigDecimal codParc;
    /**
     * Header field overrides keyed by field name, filled from Regras and addFieldValue and applied
     * after the header defaults.
     */
    private Map<String, Object> campos;
    private BigDecimal nuNota;
    /**
     * Set only when inicializarCabecalho completes; null means the header was never prepared or
     * preparing it failed.
     */
    private DynamicVO notaVO;
    /**
     * Item value objects built by inicializarItens; null after a failure there, which makes lancar
     * refuse to run.
     */
    private List<DynamicVO> itensNotasVO;
    private PersistentLocalEntity notaModeloEntity;
    /**
     * Price table number taken from consultaPreco and written to each item's NUTAB.
     */
    private BigDecimal nuTab;
    /**
     * This and the next three fields come from the header's negotiation type and are read only by
     * addTaxas.
     */
    private TipoTaxaEnum tipoTaxaEnum;
    private ApresentacaoTaxaEnum apresentacaoTaxaEnum;
    private BigDecimal vlrTaxa;
    private Boolean existeTaxa;
    private ProdutoConsultaPrecoHelper consultaPreco;
    private BigDecimal codEmp;
    /**
     * When set, it is written to the header field PECNUNOTAORG.
     */
    private BigDecimal nuNotaOrg;

    /**
     * With this constructor codParc stays null, so the header keeps the template's partner, and
     * campos starts empty.
     */
    public LancarNotaHelper(BigDecimal nuNotaModelo) throws Exception {
        this.nuNotaModelo = nuNotaModelo;
        this.campos = new HashMap<>();
        // compareTo is used so that a zero with any scale, such as 0.00, is rejected as well as
        // null.
        if (this.nuNotaModelo == null || BigDecimal.ZERO.compareTo(nuNotaModelo) == 0) {
            throw new MGEModelException("Por favor informe o modelo da nota!");
        }
        this.notaModeloEntity = findNotaModelo(nuNotaModelo);
    }

    /**
     * The partner is mandatory here, and the rule values are read once, at construction, into
     * campos.
     */
    public LancarNotaHelper(final BigDecimal nuNotaModelo, final BigDecimal codParc, final Regras regras) throws Exception {
        this.nuNotaModelo = nuNotaModelo;
        this.codParc = codParc;
        this.campos = new HashMap<>();
        if (this.nuNotaModelo == null || BigDecimal.ZERO.compareTo(nuNotaModelo) == 0) {
            throw new MGEModelException("Por favor informe o modelo da nota!");
        }
        if (this.codParc == null || BigDecimal.ZERO.compareTo(codParc) == 0) {
            throw new MGEModelException("Por favor o parceiro para o lançamento da nota!");
        }
        this.notaModeloEntity = findNotaModelo(nuNotaModelo);
        // Later calls to addFieldValue can still add to or replace these values before
        // inicializarCabecalho runs.
        this.campos.putAll(regras.getValoresByRegras());
    }

    /**
     * Same checks as the three-argument constructor, plus the number of the originating note.
     */
    public LancarNotaHelper(final BigDecimal nuNotaModelo, final BigDecimal codParc, final Regras regras, final BigDecimal nuNotaOrg) throws Exception {
        this.nuNotaModelo = nuNotaModelo;
        this.codParc = codParc;
        this.campos = new HashMap<>();
        if (this.nuNotaModelo == null || BigDecimal.ZERO.compareTo(nuNotaModelo) == 0) {
            throw new MGEModelException("Por favor informe o modelo da nota!");
        }
        if (this.codParc == null || BigDecimal.ZERO.compareTo(codParc) == 0) {
            throw new MGEModelException("Por favor o parceiro para o lançamento da nota!");
        }
        this.notaModeloEntity = findNotaModelo(nuNotaModelo);
        this.campos.putAll(regras.getValoresByRegras());
        this.nuNotaOrg = nuNotaOrg;
    }

    /**
     * Supplies header field values keyed by field name; an entry replaces the default for that
     * field.
     */
    public interface Regras {
        Map<String, Object> getValoresByRegras() throws Exception;
    }

    /**
     * Turns the template's value object into the new header: resets identity and status fields,
     * stamps the dates with the current time, applies campos, then loads operation type, price
     * table and rate settings.
     */
    public void inicializarCabecalho() {
        try {
            final Timestamp dateNow = TimeUtils.getNow();
            final DynamicVO modeloNotaVO = (DynamicVO) this.notaModeloEntity.getValueObject();
            if (this.codParc != null) {
                modeloNotaVO.setProperty("CODPARC", this.codParc);
            }
            if (this.nuNotaOrg != null) {
                modeloNotaVO.setProperty(  "PECNUNOTAORG", this.nuNotaOrg);
            }
            // Cleared so the header does not carry the template's number; lancar reads the number
            // from the persisted state.
            modeloNotaVO.setProperty("NUNOTA", null);
            modeloNotaVO.setProperty("DTMOV", dateNow);
            modeloNotaVO.setProperty("DTNEG", dateNow);
            modeloNotaVO.setProperty("HRMOV", null);
            modeloNotaVO.setProperty("STATUSNFE", null);
            modeloNotaVO.setProperty("STATUSNOTA", "P");
            modeloNotaVO.setProperty("VLRNOTA", BigDecimal.ZERO);
            modeloNotaVO.setProperty("CODVEND", BigDecimal.ZERO);
            // Applied after the defaults, so an entry such as STATUSNOTA or CODVEND overrides the
            // values set just above.
            for (final Map.Entry<String, Object> campo : this.campos.entrySet()) {
                modeloNotaVO.setProperty(campo.getKey(), campo.getValue());
            }
            // Read after campos, so a rule can change CODTIPOPER and DHTIPOPER and TIPMOV still
            // follow it; a missing value is read as zero.
            final DynamicVO topVO = ComercialUtils.getTipoOperacao(modeloNotaVO.asBigDecimalOrZero("CODTIPOPER"));
            modeloNotaVO.setProperty("DHTIPOPER", topVO.getProperty("DHALTER"));
            modeloNotaVO.setProperty("TIPMOV", topVO.getProperty("TIPMOV"));
            // Built from the final CODPARC and CODEMP, which may come from campos rather than the
            // template.
            this.consultaPreco = new ProdutoConsultaPrecoHelper(modeloNotaVO.asBigDecimal("CODPARC"), modeloNotaVO.asBigDecimal("CODEMP"), this.nuNotaModelo);
            this.nuTab = this.consultaPreco.getNuTab();
            // If the negotiation type lookup below fails, the catch resets this to null, so a
            // partly prepared header is not kept.
            this.notaVO = modeloNotaVO;
            this.codEmp = modeloNotaVO.asBigDecimal("CODEMP");
            final DynamicVO tipoVendaVO = ComercialUtils.getTipoNegociacao(modeloNotaVO.asBigDecimal("CODTIPVENDA"));
            this.taxasTipoNegociao(tipoVendaVO);
        } catch (final Exception e) {
            e.printStackTrace();
            this.notaVO = null;
        }
    }

    /**
     * inicializarCabecalho must be called first. Errors, including a missing quantity, are only
     * printed, so itensNotasVO may end up null or empty, and lancar then rejects a null or empty
     * list.
     */
    public void inicializarItens(final List<ItensPedido> itens, final Boolean inicializarPreco, final Boolean inicializarLocal) {
        try {
            if (this.notaVO == null) {
                throw new MGEModelException("Por favor inicialize o cabeçalho da Nota!");
            }
            final List<ItensPedido> itensNota = this.buildListItens(itens, inicializarPreco, inicializarLocal);
            // When the parameter is true, items inherit the header CODVEND, which is zero unless
            // campos supplied one; otherwise each item gets zero.
            final Boolean vendedorNoItem = MGECoreParameter.getParameterAsBoolean("com.gol.vendedor.item");
            final EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();
            this.itensNotasVO = new ArrayList();
            for (final ItensPedido item : itensNota) {
                final DynamicVO produtoVO = (DynamicVO) BancoUtils.findEntityVO("Produto", item.getCodProd());
                // Checked after buildListItens, because lot expansion can fill in the quantity for
                // lot-controlled products.
                if (item.getQuantidade() == null) {
                    throw new MGEModelException("Por favor informe uma quantidade para o insumo " + produtoVO.asString("DESCRPROD"));
                }
                final DynamicVO itemNotaVO = (DynamicVO) entityFacade.getDefaultValueObjectInstance("ItemNota");
                itemNotaVO.setProperty("CODPROD", item.getCodProd());
                itemNotaVO.setProperty("QTDNEG", item.getQuantidade());
                itemNotaVO.setProperty("CODVOL", item.getCodVol());
                itemNotaVO.setProperty("CODVEND", vendedorNoItem ? this.notaVO.asBigDecimal("CODVEND") : BigDecimal.ZERO);
                itemNotaVO.setProperty("VLRDESC", BigDecimal.ZERO);
                itemNotaVO.setProperty("PERCDESC", BigDecimal.ZERO);
                itemNotaVO.setProperty("QTDCONFERIDA", BigDecimal.ZERO);
                itemNotaVO.setProperty("QTDENTREGUE", BigDecimal.ZERO);
                itemNotaVO.setProperty("QTDFAT", BigDecimal.ZERO);
                itemNotaVO.setProperty("PESOLIQ", BigDecimal.ZERO);
                itemNotaVO.setProperty("PESOBRUTO", BigDecimal.ZERO);
                itemNotaVO.setProperty("CONTROLE", item.getControle());
                itemNotaVO.setProperty("CODLOCALORIG", item.getCodLocal());
                itemNotaVO.setProperty("NUTAB", this.nuTab);
                // The same price, possibly already raised by addTaxas, goes into VLRUNIT,
                // PRECOBASE and VLRUNIDPAD.
                itemNotaVO.setProperty("VLRUNIT", item.getValor());
                itemNotaVO.setProperty("PRECOBASE", item.getValor());
                itemNotaVO.setProperty("VLRUNIDPAD", item.getValor());
                // Only lot expansion in buildListItens sets codEmp on an item, so other items keep
                // the default CODEMP.
                if (item.getCodEmp() != null) {
                    itemNotaVO.setProperty("CODEMP", item.getCodEmp());
                }
                // For example VLRUNIT 10 and QTDNEG 3 give VLRTOT 30; a missing value counts as
                // zero.
                final BigDecimal valorTotal = itemNotaVO.asBigDecimalOrZero("VLRUNIT").multiply(itemNotaVO.asBigDecimalOrZero("QTDNEG"));
                itemNotaVO.setProperty("VLRTOT", valorTotal);
                // A nonzero discount percent is stored along with its amount. With VLRTOT 30 and 5
                // percent, VLRDESC is 30 × 5 / 100 = 1.5, rounded to the global price decimals.
                // VLRTOT stays the gross 30.
                if (item.getDesconto() != null && BigDecimal.ZERO.compareTo(item.getDesconto()) != 0) {
                    // These session flags are set here and not reset in this class.
                    JapeSession.putProperty("br.com.meldaria.mgefin.mostrar.sugestao.venda", true);
                    JapeSession.putProperty("br.com.meldaria.mgecom.gradeItens.pedidoWeb", false);
                    JapeSession.putProperty("br.com.meldaria.mgefin.recalculo.custopreco.Automatico", true);
                    itemNotaVO.setProperty("PERCDESC", item.getDesconto());
                    final BigDecimal valorDesconto = BigDecimalUtil.getRounded(valorTotal.multiply(itemNotaVO.asBigDecimal("PERCDESC")).divide(BigDecimalUtil.CEM_VALUE, NotaHelper.MATH_CTX), ComercialUtils.getDecimaisPrecoGlobal());
                    itemNotaVO.setProperty("VLRDESC", valorDesconto);
                    itemNotaVO.setProperty("VLRTOT", valorTotal);
                }
                // Item-level fields are applied last, so they override every value set above for
                // that item.
                if (item.getCampos() != null) {
                    for (final Map.Entry<String, Object> campo : item.getCampos().entrySet()) {
                        itemNotaVO.setProperty(campo.getKey(), campo.getValue());
                    }
                }
                this.itensNotasVO.add(itemNotaVO);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            this.itensNotasVO = null;
        }
    }

    /**
     * Inserts the header built from notaVO with the template entity, takes the generated NUNOTA,
     * then inserts all items under it and returns that number. Any failure is printed and rethrown
     * as MGEModelException carrying only the original message.
     */
    public BigDecimal lancar() throws MGEModelException {
        try {
            final ServiceContext ctx = ServiceContext.getCurrent();
            final EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();
            if (this.notaVO == null) {
                throw new MGEModelException("Por favor informe inicialize o cabeçalho da nota!");
            }
            if (this.itensNotasVO == null || this.itensNotasVO.isEmpty()) {
                throw new MGEModelException("Por favor informe inicialize o item da nota!");
            }
            // The template entity is passed along with the prepared value object to build the
            // header's pre-persist state.
            final PrePersistEntityState cabPreState = PrePersistEntityState.build(entityFacade, "CabecalhoNota", this.notaVO, null, this.notaModeloEntity);
            final CACHelper cacHelper = new CACHelper();
            final BarramentoRegra bRegrasCab = cacHelper.incluirAlterarCabecalho(ctx, cabPreState);
            final DynamicVO novaNota = bRegrasCab.getState().getNewVO();
            if (novaNota == null) {
                throw new MGEModelException("Erro interno: Não foi possivel gerar a nota.");
            }
            // The number of the header just persisted; the items are attached to it and it is
            // returned to the caller.
            final BigDecimal nuNota = novaNota.asBigDecimal("NUNOTA");
            // Items are numbered and wrapped only now, after the header exists.
            final Collection<PrePersistEntityState> itensNotaPPS = this.modelarItensNota();
            // The approval-limit check is skipped only while the items are inserted; the flag is
            // reset to false even if the insert throws.
            JapeSession.putProperty("ignorar.liberacao.alcada", Boolean.TRUE);
            try {
                cacHelper.incluirAlterarItem(nuNota, ctx, itensNotaPPS, false);
            } finally {
                JapeSession.putProperty("ignorar.liberacao.alcada", Boolean.FALSE);
            }
            return nuNota;
        } catch (final Exception e) {
            e.printStackTrace();
            // Only the message survives the rethrow; the stack trace is printed just above.
            throw new MGEModelException(e.getMessage());
        }
    }

    /**
     * Takes effect only before inicializarCabecalho, which is where campos is read.
     */
    public void addFieldValue(final String campo, final Object valor) {
        this.getCampos().put(campo, valor);
    }

    /**
     * lancar returns the new number without assigning it to this field.
     */
    public BigDecimal getNuNota() {
        return this.nuNota;
    }

    public Map<String, Object> getCampos() {
        return this.campos;
    }

    public BigDecimal getCodEmp() {
        return this.codEmp;
    }

    /**
     * Looks up the CabecalhoNota entity whose primary key is the given number.
     */
    public static PersistentLocalEntity findNotaModelo(final BigDecimal nuNotaModelo) throws Exception {
        final EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();
        final PersistentLocalEntity pedidoModeloEntity = entityFacade.findEntityByPrimaryKey("CabecalhoNota", nuNotaModelo);
        return pedidoModeloEntity;
    }

    /**
     * Wraps each item value object in a pre-persist state, giving SEQUENCIA 1, 2, 3 and so on in
     * list order. The session and JDBC wrapper opened here are closed in finally.
     */
    private Collection<PrePersistEntityState> modelarItensNota() throws Exception {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;
        try {
            hnd = JapeSession.open();
            final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            final Collection<PrePersistEntityState> itensNotaPPS = new ArrayList<PrePersistEntityState>();
            // For three items the sequences are 1, 2 and 3, matching the order built by
            // inicializarItens.
            BigDecimal sequencia = BigDecimal.ONE;
            for (final DynamicVO itemNotaVO : this.itensNotasVO) {
                itemNotaVO.setProperty("SEQUENCIA", sequencia);
                final PrePersistEntityState itemPreState = PrePersistEntityState.build(dwfFacade, "ItemNota", itemNotaVO);
                itensNotaPPS.add(itemPreState);
                sequencia = sequencia.add(BigDecimal.ONE);
            }
            return itensNotaPPS;
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
    }

    /**
     * existeTaxa is true only when TAXAJURO is present and nonzero; the type and presentation come
     * from the TIPTAXA and TIPJURO codes.
     */
    private void taxasTipoNegociao(final DynamicVO tipoVendaVO) {
        this.tipoTaxaEnum = TipoTaxaEnum.getTipoBySigla(tipoVendaVO.asString("TIPTAXA"));
        this.apresentacaoTaxaEnum = ApresentacaoTaxaEnum.getTipoBySigla(tipoVendaVO.asString("TIPJURO"));
        this.vlrTaxa = tipoVendaVO.asBigDecimal("TAXAJURO");
        this.existeTaxa = (this.vlrTaxa != null && BigDecimal.ZERO.compareTo(this.vlrTaxa) != 0);
    }

    /**
     * Adds the rate to the item price only for an interest rate that is included in the product
     * price. For example, price 100 at rate 2 gives 100 × 2 / 100 = 2, so the new price is 102.
     * Errors are printed and leave the price unchanged.
     */
    private void addTaxas(final ItensPedido itemNota) {
        if (this.existeTaxa && TipoTaxaEnum.JURO.equals(this.tipoTaxaEnum) && ApresentacaoTaxaEnum.INCLUIR_PRECO_PRODUTO.equals(this.apresentacaoTaxaEnum)) {
            try {
                final BigDecimal valorTaxa = BigDecimalUtil.getRounded(itemNota.getValor().multiply(this.vlrTaxa).divide(BigDecimalUtil.CEM_VALUE, NotaHelper.MATH_CTX), ComercialUtils.getDecimaisPrecoGlobal());
                itemNota.setValor(itemNota.getValor().add(valorTaxa));
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All errors are printed and swallowed here, so the caller can receive an empty
     * list. notaVO and consultaPreco must already be set by inicializarCabecalho.
     */
    private List<ItensPedido> buildListItens(final List<ItensPedido> itens, final boolean inicializarPreco, final boolean inicializarLocal) {
        final List<ItensPedido> itensNota = new ArrayList<ItensPedido>();
        try {
            // Resolves a default stock location per product for this template, partner and
            // company.
            final ProdutoLocalPadraoHelper localPadraoHelper = new ProdutoLocalPadraoHelper(this.nuNotaModelo, this.codParc, this.notaVO.asBigDecimal("CODEMP"));
            for (final ItensPedido item : itens) {
                final DynamicVO produtoVO = (DynamicVO) BancoUtils.findEntityVO("Produto", item.getCodProd());
                item.setProdutoVO(produtoVO);
                // When requested, any location supplied on the item is replaced by the default
                // location.
                if (inicializarLocal) {
                    item.setCodLocal(localPadraoHelper.busca(item.getCodProd()));
                }
                // Each variation becomes its own copy with its own control and quantity; the
                // original item is not added itself.
                if (item.getVariacoes() != null && !item.getVariacoes().isEmpty()) {
                    for (final VariacaoItem variacaoItem : item.getVariacoes()) {
                        final ItensPedido itemVariacao = new ItensPedido(item);
                        itemVariacao.setControle(variacaoItem.getControle());
                        itemVariacao.setQuantidade(variacaoItem.getQuantidade());
                        itensNota.add(itemVariacao);
                    }
                } else if ("L".equals(produtoVO.asString("TIPCONTEST"))) {
                    boolean isFirst = true;
                    final ParamControleLote paramControleLote = new ParamControleLote(produtoVO, item);
                    paramControleLote.setCodEmp(this.codEmp);
                    paramControleLote.setCodParc(this.codParc);
                    final ProdutoControleLoteHelper produtoControleLoteHelper = new ProdutoControleLoteHelper(paramControleLote);
                    while (produtoControleLoteHelper.hasNext()) {
                        final Lote lote = produtoControleLoteHelper.getNextLote();
                        // The first lot reuses the original item and also sets its company. Later
                        // lots are copies of that already updated item.
                        if (isFirst) {
                            item.setQuantidade(lote.getQuantidade());
                            item.setControle(lote.getControle());
                            item.setCodLocal(lote.getCodLocal());
                            item.setCodEmp(lote.getCodEmp());
                            itensNota.add(item);
                            isFirst = false;
                        } else {
                            final ItensPedido itemVariacao = new ItensPedido(item);
                            itemVariacao.setQuantidade(lote.getQuantidade());
                            itemVariacao.setControle(lote.getControle());
                            itemVariacao.setCodLocal(lote.getCodLocal());
                            itensNota.add(itemVariacao);
                        }
                    }
                    // When no lot is returned, the item is added unchanged.
                    if (isFirst) {
                        itensNota.add(item);
                    }
                } else {
                    itensNota.add(item);
                }
            }
            // Pricing runs after expansion, so each variation or lot is priced with its own
            // location and control.
            for (final ItensPedido item : itensNota) {
                if (inicializarPreco) {
                    item.setValor(this.consultaPreco.consulta(item.getCodProd(), item.getCodLocal(), item.getControle()));
                }
                // When the item's unit differs from the product's base CODVOL, the price is
                // converted to that alternative unit. This only happens when prices are being
                // initialised.
                if (!item.getProdutoVO().asString("CODVOL").equals(item.getCodVol()) && inicializarPreco) {
                    item.setValor(ComercialUtils.calcularVolumeAlternativo(item.getProdutoVO().asBigDecimal("CODPROD"), item.getCodVol(), " ", BigDecimal.ONE, item.getValor()).getVlrVolAlternativo());
                }
                // The rate is added after pricing and conversion, and also when inicializarPreco
                // is false, in which case it applies to the price supplied on the item.
                this.addTaxas(item);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // On any error the partial list is discarded, so the caller receives an empty list
            // rather than some of the items.
            itensNota.clear();
        }
        return itensNota;
    }

    /**
     * Returns the originating note number given to the four-argument constructor, or null.
     */
    public BigDecimal getNuNotaOrg() {
        return this.nuNotaOrg;
    }
}
