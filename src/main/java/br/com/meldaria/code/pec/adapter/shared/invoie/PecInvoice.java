/*
 * Builds and saves a sales note by copying a template note header, overriding partner, dates and
 * status, then turning cart items into note items with location, lot, price, tax and discount
 * before persisting through CACHelper. The constructor loads the template entity and the logged
 * partner; initializeInvoiceHeader fills invoiceVO, the price table, the company and the tax
 * settings; initializeItems, or editItems for an existing note, builds itemsVO; lancar or edit
 * then persists. In the budget flow, initializeBudgetFields and buildItens first fill cartItems
 * with margin-added prices, and initializeItems then uses those instead of its argument. Most init
 * failures are printed and leave invoiceVO or itemsVO null, which the save methods reject.
 */
package br.com.meldaria.code.pec.adapter.shared.invoie;

import br.com.meldaria.code.pec.adapter.shared.invoie.model.InvoiceItem;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecDefaultLocation;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecPrice;
import br.com.meldaria.code.pec.adapter.shared.neworder.model.PecPriceParameter;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.helper.PecProductDefaultLocationHelper;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.helper.PecProductPriceInquiryHelper;
import br.com.meldaria.code.pec.adapter.skw.editorder.helper.SaveEditOrderHelper;
import br.com.meldaria.code.pec.adapter.skw.newbudget.helper.NewBudgetHelper;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.enums.ApresentacaoTaxaEnum;
import br.com.meldaria.code.pec.enums.TipoTaxaEnum;
import br.com.meldaria.code.pec.helper.NotaHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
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

import io.codetec.pec.domain.entity.neworder.CartItem;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.domain.entity.neworder.Variation;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Class used to generate new Note in PEC preferred way
 *
 */
public class PecInvoice {

	private static final Logger LOGGER = new LogUtils(PecInvoice.class).getLogger();

	/**
	 * Primary key of the CabecalhoNota record used as template; the constructors reject null or
	 * zero before looking it up.
	 */
	private BigDecimal idInvoiceTemplate;

	private BigDecimal idCompany;
	private BigDecimal idPartner;

	private BigDecimal nuNota;
	/**
	 * Price table number taken from pecPrice when the header is initialized, and copied into NUTAB
	 * of every item.
	 */
	private BigDecimal nuTab;

	/**
	 * Extra header fields applied over the template in initializeInvoiceHeader; addFieldValue and
	 * initializeBudgetFields write here, so they must run before the header is initialized.
	 */
	private Map<String, Object> data;

	/**
	 * Tax settings read from the payment type by buildTax and consulted by addTaxs for every item
	 * price.
	 */
	private TipoTaxaEnum taxType;
	private ApresentacaoTaxaEnum taxPresentation;

	private BigDecimal taxValue;
	/**
	 * True only when the payment type has a non-null, non-zero TAXAJURO.
	 */
	private Boolean existsTax;

	// Importantes
	private DynamicVO invoiceVO;
	/**
	 * Item records built by initializeItems; modelarItensNota numbers them and lancar or edit
	 * persists them.
	 */
	private List<DynamicVO> itemsVO;
	/**
	 * Template header; its value object is the base for the new header, and lancar passes it as
	 * the source state of the insert.
	 */
	private PersistentLocalEntity invoiceTemplateEntity;

	// Filds to copy nunota
	private BigDecimal nuNotaOrg;

	/**
	 * Price calculator built from the header's company, partner and template; used by
	 * buildListItens when prices must be computed.
	 */
	private PecPrice pecPrice;

	/**
	 * Items priced with the partner margin by buildItens; in budget mode they replace the list
	 * passed to initializeItems.
	 */
	private List<CartItem> cartItems;

	private boolean isBudget;

	/**
	 * Starts true; buildItens sets it to false so the one-argument buildListItens keeps the margin
	 * prices instead of recomputing them.
	 */
	private boolean initializePrice = true;
	
	/**
	 * Percentage added over the base price in buildItens, e.g. 15 means plus 15 percent.
	 */
	private BigDecimal partnerContributionMargin;

	/**
	 * Loads the template and binds the instance to the partner of the current PecAuth session; a
	 * null or zero template id throws MGEModelException before any lookup.
	 */
	public PecInvoice(BigDecimal idInvoiceTemplate) throws Exception {
		this.idInvoiceTemplate = idInvoiceTemplate;
		this.data = new HashMap<String, Object>();

		// Se não passou uma nota modelo, então pede para importar a nota modelo
		if (this.idInvoiceTemplate == null || BigDecimal.ZERO.compareTo(idInvoiceTemplate) == 0) {
			throw new MGEModelException("Por favor informe o modelo da nota!");
		}
		try {
			// Any lookup or session failure is rethrown unchanged to the caller.
			this.invoiceTemplateEntity = findInvoiceTemplate(idInvoiceTemplate);
			this.idPartner = PecAuth.getCurrent().getIdPartner();
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Same as the one-argument constructor, but also keeps the given note number, which is only
	 * exposed through getNuNotaOrg.
	 */
	public PecInvoice(BigDecimal idInvoiceTemplate, BigDecimal nunotaOrg) throws Exception {
		this.idInvoiceTemplate = idInvoiceTemplate;
		this.data = new HashMap<String, Object>();

		// Se não passou uma nota modelo, então pede para importar a nota modelo
		if (this.idInvoiceTemplate == null || BigDecimal.ZERO.compareTo(idInvoiceTemplate) == 0) {
			throw new MGEModelException("Por favor informe o modelo da nota!");
		}
		try {
			this.invoiceTemplateEntity = findInvoiceTemplate(idInvoiceTemplate);
			this.nuNotaOrg = nunotaOrg;
			this.idPartner = PecAuth.getCurrent().getIdPartner();
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Inicializa informações no cabeçalho da nota
	 */
	// Define informações do cabeçalho da nota
	public void initializeInvoiceHeader() {

		// Any failure below is printed and sets invoiceVO to null, so initializeItems and lancar
		// later refuse to proceed.
		try {
			// Cria um objeto Timestamp com a data e hora atual
			final Timestamp dateNow = TimeUtils.getNow();

			// Recupera o VO do cabeçalho do pedido modelo
			final DynamicVO invoiceVO = (DynamicVO) this.invoiceTemplateEntity.getValueObject();
			// Seta parceiro
			invoiceVO.setProperty("CODPARC", PecAuth.getCurrent().getIdPartner());
			// Seta NUNOTA como NULL para criar nota nova
			invoiceVO.setProperty("NUNOTA", null);
			// Seta datas de movimento e negociação como a data atual
			invoiceVO.setProperty("DTMOV", dateNow);
			// Movement and negotiation dates both get the same current timestamp.
			invoiceVO.setProperty("DTNEG", dateNow);
			// Seta hora do movimento como nula
			invoiceVO.setProperty("HRMOV", null);
			// Altera o campo status da NF-e como nulo
			invoiceVO.setProperty("STATUSNFE", null);
			// Seta status da nota como pendente
			invoiceVO.setProperty("STATUSNOTA", "P");
			// Note total starts at zero for the new record.
			invoiceVO.setProperty("VLRNOTA", BigDecimal.ZERO);
			// Zera Vendedor
			invoiceVO.setProperty("CODVEND", BigDecimal.ZERO);

			// Aplica os campos adicionais, convertendo os códigos para BigDecimal
			if (data != null) {
				// Values of keys starting with COD are coerced to BigDecimal and written back into
				// data: Double 12.7 becomes 12 (fraction dropped), String "15" becomes 15, Integer
				// stays whole; other types pass through. A non-numeric String throws and nulls
				// invoiceVO.
				for (Map.Entry<String, Object> value : data.entrySet()) {
					if (value.getKey().startsWith("COD")) {
						if (value.getValue() instanceof Double) {
							value.setValue(BigDecimal
									.valueOf(BigDecimal.valueOf((Double) value.getValue()).longValue()));
						} else if (value.getValue() instanceof String) {
							value.setValue(BigDecimal.valueOf(Integer.parseInt(value.getValue().toString())));
						} else if (value.getValue() instanceof Integer) {
							value.setValue(BigDecimal.valueOf((Integer) value.getValue()));
						}
					}

					// Extra fields are applied after the defaults above, so they can override
					// CODPARC, CODVEND or any other field set earlier.
					invoiceVO.setProperty(value.getKey(), value.getValue());
				}
			}

			// Operation type is looked up by CODTIPOPER, or by zero when absent; its DHALTER
			// becomes DHTIPOPER and its TIPMOV is copied onto the header.
			final DynamicVO topVO = ComercialUtils.getTipoOperacao(invoiceVO.asBigDecimalOrZero("CODTIPOPER"));

			invoiceVO.setProperty("DHTIPOPER", topVO.getProperty("DHALTER"));
			invoiceVO.setProperty("TIPMOV", topVO.getProperty("TIPMOV"));

			// Pricing uses the header's company and partner after the extra fields were applied,
			// not the constructor's partner.
			final PecPriceParameter priceParameter = PecPriceParameter.builder()
					.setIdCompany(invoiceVO.asBigDecimal("CODEMP"))
					.setIdPartner(invoiceVO.asBigDecimal("CODPARC"))
					.setNoteTemplate(idInvoiceTemplate)
					.build();

			pecPrice = new PecPrice(priceParameter);

			nuTab = pecPrice.getNuTab();

			// invoiceVO is only published after pricing succeeded; idCompany is read from it and
			// is later used for default location and lot lookups.
			this.invoiceVO = invoiceVO;
			idCompany = this.invoiceVO.asBigDecimal("CODEMP");

			final DynamicVO paymentMethodVO = ComercialUtils
					.getTipoNegociacao(invoiceVO.asBigDecimal("CODTIPVENDA"));

			// Tax settings must be loaded here, before any items are built, because addTaxs reads
			// them for each item.
			this.buildTax(paymentMethodVO);

		} catch (Exception e) {
			this.invoiceVO = null;
			e.printStackTrace();
		}
	}

	/**
	 * Inicializa o item da nota.
	 *
	 * @param items itens do carrinho
	 */
	// Define informações no item da nota
	public void initializeItems(List<CartItem> items) {
		// Any failure is printed and sets itemsVO to null, which lancar and edit then reject.
		try {
			if (this.invoiceVO == null) {
				throw new MGEModelException("Por favor inicialize o cabeÃ§alho da Nota!");
			}

			// In budget mode the argument is ignored and the margin-priced items from buildItens
			// are used; if buildItens was not called this list is null.
			if (this.isBudget) {
				items = this.cartItems;
			}

			// Cart items are expanded into invoice items by variation or lot, then priced and
			// taxed.
			List<InvoiceItem> invoiceItems = this.buildListItens(items);

			// Parameter deciding whether each item carries the header's seller or zero.
			final Boolean vendedorNoItem = MGECoreParameter.getParameterAsBoolean("com.gol.vendedor.item");

			final EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();

			this.itemsVO = new ArrayList<DynamicVO>();
			for (InvoiceItem item : invoiceItems) {

				// Product record is used here only to name the product in the missing-quantity
				// error.
				DynamicVO produtoVO = item.getProductVO() == null
								? (DynamicVO) BancoUtils.findEntityVO("Produto", item.getId())
								: item.getProductVO();

				if (item.getQuantity() == null) {
					throw new MGEModelException(
							"Por favor informe uma quantidade para o produto " + produtoVO.asString("DESCRPROD"));
				}

				// Cria o VO do Item
				final DynamicVO itemVO = (DynamicVO) entityFacade.getDefaultValueObjectInstance("ItemNota");
				// Informacoes Basicas
				itemVO.setProperty("CODPROD", item.getId());
				itemVO.setProperty("QTDNEG", item.getQuantity());
				itemVO.setProperty("CODVOL", item.getUnity());
				// Seller is taken from the header only when the parameter is true; otherwise zero.
				itemVO.setProperty("CODVEND", vendedorNoItem ? this.invoiceVO.asBigDecimal("CODVEND") : BigDecimal.ZERO);
				itemVO.setProperty("VLRDESC", BigDecimal.ZERO);
				itemVO.setProperty("PERCDESC", BigDecimal.ZERO);
				itemVO.setProperty("QTDCONFERIDA", BigDecimal.ZERO);
				itemVO.setProperty("QTDENTREGUE", BigDecimal.ZERO);
				itemVO.setProperty("QTDFAT", BigDecimal.ZERO);
				itemVO.setProperty("PESOLIQ", BigDecimal.ZERO);
				itemVO.setProperty("PESOBRUTO", BigDecimal.ZERO);
				// Definicao do estoque
				itemVO.setProperty("CONTROLE", item.getControl());
				itemVO.setProperty("CODLOCALORIG", item.getLocation());
				// Every item shares the price table resolved for the header.
				itemVO.setProperty("NUTAB", nuTab);
				// Informacoes de preco
				itemVO.setProperty("VLRUNIT", item.getPrice());
				itemVO.setProperty("PRECOBASE", item.getPrice());
				itemVO.setProperty("VLRUNIDPAD", item.getPrice());
				// Lot expansion may set a company per item; otherwise the item keeps its default.
				if (item.getIdCompany() != null) {
					itemVO.setProperty("CODEMP", item.getIdCompany());
				}

				// Gross total is unit value times quantity, with missing values as zero: 10.50 × 3
				// gives 31.50.
				BigDecimal valorTotal = itemVO.asBigDecimalOrZero("VLRUNIT")
						.multiply(itemVO.asBigDecimalOrZero("QTDNEG"));

				itemVO.setProperty("VLRTOT", valorTotal);

				// A non-zero discount percentage sets session flags for the commercial rules and
				// records the discount; a null or zero discount keeps the zeros set above.
				if (item.getDiscount() != null && BigDecimal.ZERO.compareTo(item.getDiscount()) != 0) {
					JapeSession.putProperty("br.com.meldaria.mgefin.mostrar.sugestao.venda", true);
					JapeSession.putProperty("br.com.meldaria.mgecom.gradeItens.pedidoWeb", false);
					JapeSession.putProperty("br.com.meldaria.mgefin.recalculo.custopreco.Automatico", true);

					itemVO.setProperty("PERCDESC", item.getDiscount());

					// Discount value is total × percent / 100 rounded to the global price
					// decimals: 31.50 × 5 / 100 = 1.575 before rounding. VLRTOT keeps the gross
					// total.
					final BigDecimal valorDesconto = BigDecimalUtil.getRounded(
							valorTotal.multiply(itemVO.asBigDecimal("PERCDESC")).divide(BigDecimalUtil.CEM_VALUE,
									NotaHelper.MATH_CTX),
							ComercialUtils.getDecimaisPrecoGlobal());

					itemVO.setProperty("VLRDESC", valorDesconto);

					itemVO.setProperty("VLRTOT", valorTotal);
				}

				// Per-item extra fields are applied last and can override any value set above.
				if (item.getData() != null) {
					for (final Map.Entry<String, Object> campo : item.getData().entrySet()) {
						itemVO.setProperty(campo.getKey(), campo.getValue());
					}
				}

				this.itemsVO.add(itemVO);
			}
		} catch (Exception e) {
			this.itemsVO = null;
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Inicializa o item da nota.
	 *
	 * @param items itens do carrinho
	 * @param initializePrice indica se o preço deve ser calculado
	 * @param inicializeStock indica se o local padrão deve ser buscado
	 */
	// Define informações no item da nota
	public void initializeItems(List<CartItem> items, boolean initializePrice, boolean inicializeStock) {
		// Same as initializeItems, but the caller chooses whether prices and default locations are
		// computed; on failure the exception is printed and itemsVO keeps the items built before
		// it.
		try {
			if (this.invoiceVO == null) {
				throw new MGEModelException("Por favor inicialize o cabeÃ§alho da Nota!");
			}

			if (this.isBudget) {
				items = this.cartItems;
			}

			// The flags are passed down instead of using the initializePrice field.
			List<InvoiceItem> invoiceItems = this.buildListItens(items, initializePrice, inicializeStock);

			final Boolean vendedorNoItem = MGECoreParameter.getParameterAsBoolean("com.gol.vendedor.item");

			final EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();

			this.itemsVO = new ArrayList<DynamicVO>();
			for (InvoiceItem item : invoiceItems) {

				DynamicVO produtoVO = item.getProductVO() == null
								? (DynamicVO) BancoUtils.findEntityVO("Produto", item.getId())
								: item.getProductVO();

				if (item.getQuantity() == null) {
					throw new MGEModelException(
							"Por favor informe uma quantidade para o produto " + produtoVO.asString("DESCRPROD"));
				}

				// Cria o VO do Item
				final DynamicVO itemVO = (DynamicVO) entityFacade.getDefaultValueObjectInstance("ItemNota");
				// Informacoes Basicas
				itemVO.setProperty("CODPROD", item.getId());
				itemVO.setProperty("QTDNEG", item.getQuantity());
				itemVO.setProperty("CODVOL", item.getUnity());
				// Seller is copied from the header only when the parameter is true.
				itemVO.setProperty("CODVEND", vendedorNoItem ? this.invoiceVO.asBigDecimal("CODVEND") : BigDecimal.ZERO);
				itemVO.setProperty("VLRDESC", BigDecimal.ZERO);
				itemVO.setProperty("PERCDESC", BigDecimal.ZERO);
				itemVO.setProperty("QTDCONFERIDA", BigDecimal.ZERO);
				itemVO.setProperty("QTDENTREGUE", BigDecimal.ZERO);
				itemVO.setProperty("QTDFAT", BigDecimal.ZERO);
				itemVO.setProperty("PESOLIQ", BigDecimal.ZERO);
				itemVO.setProperty("PESOBRUTO", BigDecimal.ZERO);
				// Definicao do estoque
				itemVO.setProperty("CONTROLE", item.getControl());
				itemVO.setProperty("CODLOCALORIG", item.getLocation());
				itemVO.setProperty("NUTAB", nuTab);
				// Informacoes de preco
				itemVO.setProperty("VLRUNIT", item.getPrice());
				itemVO.setProperty("PRECOBASE", item.getPrice());
				itemVO.setProperty("VLRUNIDPAD", item.getPrice());
				if (item.getIdCompany() != null) {
					itemVO.setProperty("CODEMP", item.getIdCompany());
				}

				// Gross total is unit value times quantity, missing values counted as zero.
				BigDecimal valorTotal = itemVO.asBigDecimalOrZero("VLRUNIT")
						.multiply(itemVO.asBigDecimalOrZero("QTDNEG"));

				itemVO.setProperty("VLRTOT", valorTotal);

				// Only a non-zero discount sets the session flags and fills PERCDESC and VLRDESC.
				if (item.getDiscount() != null && BigDecimal.ZERO.compareTo(item.getDiscount()) != 0) {
					JapeSession.putProperty("br.com.meldaria.mgefin.mostrar.sugestao.venda", true);
					JapeSession.putProperty("br.com.meldaria.mgecom.gradeItens.pedidoWeb", false);
					JapeSession.putProperty("br.com.meldaria.mgefin.recalculo.custopreco.Automatico", true);

					itemVO.setProperty("PERCDESC", item.getDiscount());

					// Discount value is total × percent / 100, rounded to the global price
					// decimals.
					final BigDecimal valorDesconto = BigDecimalUtil.getRounded(
							valorTotal.multiply(itemVO.asBigDecimal("PERCDESC")).divide(BigDecimalUtil.CEM_VALUE,
									NotaHelper.MATH_CTX),
							ComercialUtils.getDecimaisPrecoGlobal());

					itemVO.setProperty("VLRDESC", valorDesconto);

					itemVO.setProperty("VLRTOT", valorTotal);
				}

				// Per-item extra fields are written last and override earlier values.
				if (item.getData() != null) {
					for (final Map.Entry<String, Object> campo : item.getData().entrySet()) {
						itemVO.setProperty(campo.getKey(), campo.getValue());
					}
				}

				this.itemsVO.add(itemVO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Salva o pedido com o banco de dados.
	 *
	 * @return número único da nota gerada
	 * @throws MGEModelException
	 */
	// Salva no banco de dados
	public BigDecimal lancar() throws MGEModelException {
		// Every failure is printed and rethrown as MGEModelException carrying the original
		// message.
		try {

			final ServiceContext ctx = ServiceContext.getCurrent();
			final EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();

			// Both the header and at least one item must have been initialized first.
			if (this.invoiceVO == null) {
				throw new MGEModelException("Por favor informe inicialize o cabeÃ§alho da nota!");
			}

			if (this.itemsVO == null || this.itemsVO.isEmpty()) {
				throw new MGEModelException("Por favor informe inicialize o item da nota!");
			}

			// The new header is described as a pre-persist state with the template entity as its
			// source record.
			final PrePersistEntityState cabPreState = PrePersistEntityState.build(entityFacade, "CabecalhoNota",
					this.invoiceVO, null, this.invoiceTemplateEntity);

			final CACHelper cacHelper = new CACHelper();

			// CACHelper inserts the header through the commercial rule bus; the resulting state
			// holds the new record with its generated NUNOTA.
			final BarramentoRegra bRegrasCab = cacHelper.incluirAlterarCabecalho(ctx, cabPreState);

			final DynamicVO novaNota = bRegrasCab.getState().getNewVO();

			if (novaNota == null) {
				throw new MGEModelException("Erro interno: NÃ£o foi possivel gerar a nota.");
			}

			final BigDecimal nuNota = novaNota.asBigDecimal("NUNOTA");

			// Items are numbered and wrapped only after the header exists, since they are inserted
			// under its NUNOTA.
			final Collection<PrePersistEntityState> itensNotaPPS = this.modelarItensNota();

			// The approval-limit flag is raised only around the item insertion and lowered right
			// after it.
			JapeSession.putProperty("ignorar.liberacao.alcada", Boolean.TRUE);

			cacHelper.incluirAlterarItem(nuNota, ctx, itensNotaPPS, false);

			JapeSession.putProperty("ignorar.liberacao.alcada", Boolean.FALSE);

			// Returns the number generated for the new header.
			return nuNota;

		} catch (Exception e) {
			e.printStackTrace();
			throw new MGEModelException(e.getMessage());
		}
	}


	/**
	 * Atualiza os itens e a observação do pedido existente.
	 *
	 * @return número único da nota alterada
	 * @throws MGEModelException
	 */
	// Salva no banco de dados
	public BigDecimal edit(ShoppingCart shoppingCart) throws MGEModelException {
		// Needs editItems to have run first: invoiceVO then holds the existing order whose NUNOTA
		// receives the items.
		try {

			final ServiceContext ctx = ServiceContext.getCurrent();

			if (this.itemsVO == null || this.itemsVO.isEmpty()) {
				throw new MGEModelException("Por favor informe inicialize o item da nota!");
			}

			final CACHelper cacHelper = new CACHelper();

			final BigDecimal nuNota = this.invoiceVO.asBigDecimal("NUNOTA");

			// Items get sequences 1 to n in list order before being sent as pre-persist states.
			final Collection<PrePersistEntityState> itensNotaPPS = this.modelarItensNota();

			// Approval limits are ignored only while the items are written.
			JapeSession.putProperty("ignorar.liberacao.alcada", Boolean.TRUE);

			cacHelper.incluirAlterarItem(nuNota, ctx, itensNotaPPS, false);

			JapeSession.putProperty("ignorar.liberacao.alcada", Boolean.FALSE);

			// The note text is written in a separate try, so a failure here is silently dropped
			// and the item changes still return the note number.
			try{
				Map<String,Object> campos = new HashMap<String,Object>();
				campos.put("OBSERVACAO",shoppingCart.getNote());
				BancoUtils.atualizar("CabecalhoNota",nuNota,campos);
			} catch (Exception ee){}

			return nuNota;

		} catch (Exception e) {
			e.printStackTrace();
			throw new MGEModelException(e.getMessage());
		}
	}

	// Inicializa a margem e os campos de orçamento
	public void initializeBudgetFields(ShoppingCart shoppingCart, BigDecimal contributionMargin, boolean isBudget) {
		// Stores the margin and budget mode used later by buildItens and initializeItems, and
		// merges budget header fields into data, which only takes effect if called before
		// initializeInvoiceHeader.
		this.partnerContributionMargin = contributionMargin;
		this.isBudget = isBudget;
		// Adiciona campos específicos de orçamento
		data.putAll(NewBudgetHelper.setBudgetFields(shoppingCart));
	}

	// Monta os itens do carrinho com o preço acrescido da margem do parceiro
	public void buildItens(List<CartItem> items) {
		// Needs idCompany, so initializeInvoiceHeader must run first; the margin must be set by
		// initializeBudgetFields, since it is multiplied below.
		LOGGER.info("[ORCAMENTO][VALOR-MARGEM] " + this.partnerContributionMargin);
		BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
		// Price and default location helpers are bound to the current session partner, the header
		// company and the template.
		final PecProductPriceInquiryHelper searchPrice = new PecProductPriceInquiryHelper(partnerId, idCompany,
				this.idInvoiceTemplate);
		try {
			final PecProductDefaultLocationHelper defaultLocationHelper = new PecProductDefaultLocationHelper(
					idInvoiceTemplate, partnerId, idCompany);
			this.cartItems = new ArrayList<CartItem>();
			for (CartItem orderItem : items) {
				// Product record is loaded to compare its standard unit with the cart unit.
				DynamicVO productVO = (DynamicVO) BancoUtils.findEntityVO("Produto", orderItem.getId());

				// Default location found here replaces the cart location in the rebuilt item.
				final BigDecimal locationId = defaultLocationHelper.search(orderItem.getId());

				// Base price is looked up with the cart item's own location and control.
				BigDecimal baseValue = searchPrice.search(orderItem.getId(), orderItem.getLocationId(),
						orderItem.getControl());

				// When the cart unit differs from the product's standard unit, the base price is
				// converted to the alternative unit.
				if (!productVO.asString("CODVOL").equals(orderItem.getUnity())) {
					baseValue = ComercialUtils.calcularVolumeAlternativo(productVO.asBigDecimal("CODPROD"),
							orderItem.getUnity(), " ", BigDecimal.ONE, baseValue).getVlrVolAlternativo();
				}

				// Margin is base × percent / 100 rounded to the global price decimals: base 100.00
				// with margin 15 gives 15.00 and total 115.00.
				BigDecimal marginValue = BigDecimalUtil
						.getRounded(baseValue.multiply(this.partnerContributionMargin)
								.divide(BigDecimalUtil.CEM_VALUE, NotaHelper.MATH_CTX),
								ComercialUtils.getDecimaisPrecoGlobal());
				BigDecimal totalAmount = baseValue.add(marginValue);

				// The cart item is rebuilt through its editor with the default location and the
				// margin price.
				orderItem = orderItem.edit().setLocationId(locationId).setPrice(totalAmount).build();

				this.cartItems.add(orderItem);

				// Turns off price recalculation so the one-argument initializeItems keeps these
				// prices.
				this.initializePrice = false;

				LOGGER.info(String.format("[ORCAMENTO][CODPROD:%s][VALOR-BASE:%s][VALOR-MARGEM:%s][TOTAL:%s] ",
						orderItem.getId().toString(), baseValue.toString(), marginValue.toString(),
						totalAmount.toString()));

			}
		} catch (Exception e) {
			// On any failure the list is emptied, so a later budget initializeItems builds no
			// items and saving is rejected.
			this.cartItems = new ArrayList<CartItem>();
			e.printStackTrace();
		}
	}

	// Carrega o pedido original e inicializa os itens para edição
	public void editItems(List<CartItem> items, BigDecimal invoiceId) throws Exception {
		// Replaces the header with the existing order, so edit updates that order instead of
		// creating a new one.
		this.invoiceVO = SaveEditOrderHelper.findOriginalOrder(invoiceId);

		// Price table, company and tax settings are resolved from the existing order, just as
		// initializeInvoiceHeader does for a new one.
		final PecPriceParameter priceParameter = PecPriceParameter.builder()
				.setIdCompany(this.invoiceVO.asBigDecimal("CODEMP"))
				.setIdPartner(this.invoiceVO.asBigDecimal("CODPARC"))
				.setNoteTemplate(this.idInvoiceTemplate)
				.build();

		this.pecPrice = new PecPrice(priceParameter);

		this.nuTab = this.pecPrice.getNuTab();

		this.idCompany = this.invoiceVO.asBigDecimal("CODEMP");

		final DynamicVO paymentMethodVO = ComercialUtils
				.getTipoNegociacao(this.invoiceVO.asBigDecimal("CODTIPVENDA"));

		this.buildTax(paymentMethodVO);

		// Items are then built as in the normal flow; failures before this call propagate to the
		// caller.
		this.initializeItems(items);

	}

	/**
	 * Adiciona um campo no cabeçalho da nota
	 *
	 * @param campo nome do campo
	 * @param valor valor do campo
	 */
	public void addFieldValue(String campo, Object valor) {
		// Stored in data, so it only reaches the header if called before initializeInvoiceHeader.
		getCampos().put(campo, valor);
	}

	// Retorna NuNota
	public BigDecimal getNuNota() {
		return nuNota;
	}

	/**
	 * Returns the live map, not a copy; changes made through it affect the header fields.
	 */
	public Map<String, Object> getCampos() {
		return data;
	}

	public BigDecimal getCodEmp() {
		return idCompany;
	}

	// Busca o modelo da nota pelo número único
	public static PersistentLocalEntity findInvoiceTemplate(BigDecimal nuNotaModelo) throws Exception {
		// Looks up the template header by primary key in the CabecalhoNota entity.
		final EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();
		final PersistentLocalEntity pedidoModeloEntity = entityFacade.findEntityByPrimaryKey("CabecalhoNota",
				nuNotaModelo);
		return pedidoModeloEntity;

	}

	/**
	 * Opens its own session and JDBC wrapper and closes both in the finally block, even when
	 * building a state fails.
	 */
	private Collection<PrePersistEntityState> modelarItensNota() throws Exception {
		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbc = null;
		try {
			hnd = JapeSession.open();
			final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

			jdbc = dwfFacade.getJdbcWrapper();

			final Collection<PrePersistEntityState> itensNotaPPS = new ArrayList<PrePersistEntityState>();

			// SEQUENCIA is written onto the item records themselves, counting 1, 2, 3 in list
			// order.
			BigDecimal sequencia = BigDecimal.ONE;
			for (final DynamicVO itemNotaVO : this.itemsVO) {
				itemNotaVO.setProperty("SEQUENCIA", sequencia);
				final PrePersistEntityState itemPreState = PrePersistEntityState.build(dwfFacade, "ItemNota",
						itemNotaVO);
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
	 * Reads rate type, presentation and rate from the payment type; a null or zero rate leaves
	 * existsTax false.
	 */
	private void buildTax(DynamicVO paymentMethodVO) {
		this.taxType = TipoTaxaEnum.getTipoBySigla(paymentMethodVO.asString("TIPTAXA"));
		this.taxPresentation = ApresentacaoTaxaEnum.getTipoBySigla(paymentMethodVO.asString("TIPJURO"));
		this.taxValue = paymentMethodVO.asBigDecimal("TAXAJURO");
		existsTax = taxValue != null && BigDecimal.ZERO.compareTo(taxValue) != 0;
	}

	/**
	 * Interest is added to the price only when a rate exists, the type is interest and the
	 * presentation says to include it in the product price.
	 */
	private void addTaxs(InvoiceItem invoiceItem) {
		if (this.existsTax && TipoTaxaEnum.JURO.equals(this.taxType)
				&& ApresentacaoTaxaEnum.INCLUIR_PRECO_PRODUTO.equals(this.taxPresentation)) {
			BigDecimal tax;
			try {

				// Interest is price × rate / 100 rounded to the global price decimals: 200.00 at
				// 2.5 gives 5.00, so the price becomes 205.00. On failure the price stays
				// unchanged.
				tax = BigDecimalUtil.getRounded(
						invoiceItem.getPrice().multiply(this.taxValue).divide(BigDecimalUtil.CEM_VALUE,
								NotaHelper.MATH_CTX),
						ComercialUtils.getDecimaisPrecoGlobal());

				invoiceItem.setPrice(invoiceItem.getPrice().add(tax));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Expands the cart, then prices each item only while initializePrice is true, but applies
	 * interest to every item, including margin-priced ones; any failure empties the whole list.
	 */
	private List<InvoiceItem> buildListItens(List<CartItem> items) {
		final List<InvoiceItem> itemsInvoice = this.initLocationAndControl(items);

		try {
			for (InvoiceItem item : itemsInvoice) {
				if (this.initializePrice) {
					// Price is computed from product, control and location, then converted when
					// the cart unit differs from the product's standard unit.
					item.setPrice(this.pecPrice.calculate(item.getId(), item.getControl(), item.getLocation()));
					if (!item.getProductVO().asString("CODVOL").equals(item.getUnity())) {
						item.setPrice(ComercialUtils.calcularVolumeAlternativo(item.getProductVO().asBigDecimal("CODPROD"),
								item.getUnity(), " ", BigDecimal.ONE, item.getPrice()).getVlrVolAlternativo());
					}

				}
				this.addTaxs(item);
			}
		} catch (Exception e) {
			itemsInvoice.clear();
			e.printStackTrace();
		}

		return itemsInvoice;
	}


	/**
	 * Uses the given flags instead of the field; interest is applied only to items priced here,
	 * and on failure the items are returned as they stand.
	 */
	private List<InvoiceItem> buildListItens(List<CartItem> items, boolean initializePrice, boolean inicializeStock) {
		final List<InvoiceItem> itemsInvoice = this.initLocationAndControl(items,inicializeStock);

		try {
			for (InvoiceItem item : itemsInvoice) {
				if (initializePrice) {
					item.setPrice(this.pecPrice.calculate(item.getId(), item.getControl(), item.getLocation()));
					if (!item.getProductVO().asString("CODVOL").equals(item.getUnity())) {
						item.setPrice(ComercialUtils.calcularVolumeAlternativo(item.getProductVO().asBigDecimal("CODPROD"),
								item.getUnity(), " ", BigDecimal.ONE, item.getPrice()).getVlrVolAlternativo());
					}
					this.addTaxs(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return itemsInvoice;
	}
	/**
	 * Turns each cart item into one or more invoice items: one per variation, one per lot for
	 * lot-controlled products, or one otherwise; any failure empties the list.
	 */
	private List<InvoiceItem> initLocationAndControl(List<CartItem> items) {

		final List<InvoiceItem> itemsInvoice = new ArrayList<InvoiceItem>();

		try {
			final PecDefaultLocation defaultLocation = new PecDefaultLocation(idInvoiceTemplate, idCompany);
			for (CartItem item : items) {

				// Product record is loaded per cart item and shared by all items expanded from it.
				DynamicVO productVO = (DynamicVO) BancoUtils.findEntityVO("Produto", item.getId());

				InvoiceItem invoiceItem = new InvoiceItem();

				invoiceItem.fromCartItem(item);

				invoiceItem.setProductVO(productVO);

				// Default location comes from the template and company; lot expansion may replace
				// it below.
				invoiceItem.setLocation(defaultLocation.find(invoiceItem.getId()));

				// With variations, the base item is not added; each variation gives its own item
				// with the shared location and the variation's control and quantity.
				if (invoiceItem.getVariations() != null && !invoiceItem.getVariations().isEmpty()) {

					for (Variation variation : item.getVariations()) {
						InvoiceItem invoiceItemVariation = new InvoiceItem();

						invoiceItemVariation.fromCartItem(item);

						invoiceItemVariation.setProductVO(productVO);

						invoiceItemVariation.setLocation(invoiceItem.getLocation());

						invoiceItemVariation.setControl(variation.getControl());

						invoiceItemVariation.setQuantity(variation.getQuantity());

						itemsInvoice.add(invoiceItemVariation);
					}

				} else if ("L".equals(productVO.asString("TIPCONTEST"))) {

					// Produto controlado por lote: gera um item para cada lote retornado
					boolean isFirst = true;
					// Lot lookup uses the product, the base item, the header company and the
					// partner.
					final PecLotControl.ParamLotControl lotControlParam = new PecLotControl.ParamLotControl(productVO,
							invoiceItem);

					lotControlParam.setIdCompany(idCompany);

					lotControlParam.setIdPartner(idPartner);

					final PecLotControl lotControl = new PecLotControl(lotControlParam);



					// First lot reuses the base item, overwriting its quantity, control, location
					// and company; each further lot adds a new item copied from the cart item.
					while (lotControl.hasNext()) {

						final PecLotControl.Lot lot = lotControl.getNext();

						if (isFirst) {
							invoiceItem.setQuantity(lot.getQuantity());

							invoiceItem.setControl(lot.getControl());

							invoiceItem.setLocation(lot.getIdLocation());

							invoiceItem.setIdCompany(lot.getIdCompany());

							itemsInvoice.add(invoiceItem);

							isFirst = false;
						} else {

							InvoiceItem invoiceItemVariation = new InvoiceItem();

							invoiceItemVariation.fromCartItem(item);

							invoiceItemVariation.setProductVO(productVO);

							invoiceItemVariation.setLocation(invoiceItem.getLocation());

							invoiceItemVariation.setQuantity(lot.getQuantity());

							invoiceItemVariation.setControl(lot.getControl());

							invoiceItemVariation.setLocation(lot.getIdLocation());

							invoiceItemVariation.setIdCompany(lot.getIdCompany());

							itemsInvoice.add(invoiceItemVariation);
						}

					}
					// No lot returned: the base item is added with its cart quantity and default
					// location.
					if (isFirst) {
						itemsInvoice.add(invoiceItem);
					}
				} else {
					itemsInvoice.add(invoiceItem);
				}
			}
		} catch (Exception e) {
			// Failure discards every item already expanded.
			itemsInvoice.clear();
			e.printStackTrace();
		}

		return itemsInvoice;
	}
	/**
	 * Same expansion as initLocationAndControl, but the default location is looked up only when
	 * inicializeStock is true; on failure the items expanded so far are returned.
	 */
	private List<InvoiceItem> initLocationAndControl(List<CartItem> items, boolean inicializeStock) {

		final List<InvoiceItem> itemsInvoice = new ArrayList<InvoiceItem>();

		try {
			final PecDefaultLocation defaultLocation = new PecDefaultLocation(idInvoiceTemplate, idCompany);
			for (CartItem item : items) {

				DynamicVO productVO = (DynamicVO) BancoUtils.findEntityVO("Produto", item.getId());

				InvoiceItem invoiceItem = new InvoiceItem();

				invoiceItem.fromCartItem(item);



				invoiceItem.setProductVO(productVO);
				// Without stock initialization the location stays as copied from the cart item,
				// unless a lot overrides it.
				if (inicializeStock) {
					invoiceItem.setLocation(defaultLocation.find(invoiceItem.getId()));
				}

				// Variations replace the base item, one item each with its control and quantity.
				if (invoiceItem.getVariations() != null && !invoiceItem.getVariations().isEmpty()) {

					for (Variation variation : item.getVariations()) {
						InvoiceItem invoiceItemVariation = new InvoiceItem();

						invoiceItemVariation.fromCartItem(item);

						invoiceItemVariation.setProductVO(productVO);

						invoiceItemVariation.setLocation(invoiceItem.getLocation());

						invoiceItemVariation.setControl(variation.getControl());

						invoiceItemVariation.setQuantity(variation.getQuantity());

						itemsInvoice.add(invoiceItemVariation);
					}

				} else if ("L".equals(productVO.asString("TIPCONTEST"))) {

					// Produto controlado por lote: gera um item para cada lote retornado
					boolean isFirst = true;
					// Lot-controlled product: lots are read with the header company and the
					// partner.
					final PecLotControl.ParamLotControl lotControlParam = new PecLotControl.ParamLotControl(productVO,
							invoiceItem);

					lotControlParam.setIdCompany(idCompany);

					lotControlParam.setIdPartner(idPartner);

					final PecLotControl lotControl = new PecLotControl(lotControlParam);



					while (lotControl.hasNext()) {

						final PecLotControl.Lot lot = lotControl.getNext();

						// First lot fills the base item; later lots create new items.
						if (isFirst) {
							invoiceItem.setQuantity(lot.getQuantity());

							invoiceItem.setControl(lot.getControl());

							invoiceItem.setLocation(lot.getIdLocation());

							invoiceItem.setIdCompany(lot.getIdCompany());

							itemsInvoice.add(invoiceItem);

							isFirst = false;
						} else {

							InvoiceItem invoiceItemVariation = new InvoiceItem();

							invoiceItemVariation.fromCartItem(item);

							invoiceItemVariation.setProductVO(productVO);

							invoiceItemVariation.setLocation(invoiceItem.getLocation());

							invoiceItemVariation.setQuantity(lot.getQuantity());

							invoiceItemVariation.setControl(lot.getControl());

							invoiceItemVariation.setLocation(lot.getIdLocation());

							invoiceItemVariation.setIdCompany(lot.getIdCompany());

							itemsInvoice.add(invoiceItemVariation);
						}

					}
					// No lot found: the base item is kept as it is.
					if (isFirst) {
						itemsInvoice.add(invoiceItem);
					}
				} else {
					itemsInvoice.add(invoiceItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return itemsInvoice;
	}


	/**
	 * Note number given to the two-argument constructor; null when the one-argument constructor
	 * was used.
	 */
	public BigDecimal getNuNotaOrg() {
		return nuNotaOrg;
	}
}
