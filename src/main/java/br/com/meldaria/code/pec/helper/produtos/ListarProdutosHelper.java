/*
 * Builds and runs the product search for the new-order screen for one user, partner and contact.
 * The constructor does all setup in a fixed order: it reads the database type and stock settings
 * and resolves the partner's default location. It then adds mandatory filters, sets a
 * favourites-first sort, reads the company from the filter's informative values, and fills the map
 * of auxiliary objects passed to the search. listar lets the customization hook answer first,
 * falls back to the NOVO_PEDIDO search, and returns an empty page on any failure.
 */
package br.com.meldaria.code.pec.helper.produtos;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.helper.CamposLancamentoPedidoHelper;
import br.com.meldaria.code.pec.helper.ConsultaTabelaPrecoProdutoHelper;
import br.com.meldaria.code.pec.helper.NotaHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.helper.busca.BuscaHelper;
import br.com.meldaria.code.pec.helper.telas.NovoPedidoHelper;
import br.com.meldaria.code.pec.injects.CamposProdutosInjector;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.code.pec.model.EstoqueConfig;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.personalizacao.NovoPedidoPersonalizacao;
import br.com.meldaria.code.pec.utils.PageResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListarProdutosHelper {

  private BigDecimal codUsuario;
  private BigDecimal codParceiro;
  private BigDecimal codContato;
  private Filtro filtro;
  private Boolean isMobile;

  private Boolean isOracleDB;
  private EstoqueConfig estoqueConfig;
  private Boolean sugereLocalPadraoParceio;
  private BigDecimal codLocalParceiro;
  private Map<String, Object> auxilicarInject;
  private BigDecimal codEmp;

  public ListarProdutosHelper(
      BigDecimal codUsuario,
      BigDecimal codParceiro,
      BigDecimal codContato,
      Filtro filtro,
      Boolean isMobile
  ) throws Exception {
    this.codUsuario = codUsuario;
    this.codParceiro = codParceiro;
    this.codContato = codContato;
    this.isMobile = isMobile;

    // A null filter becomes an empty one, because every later step adds to it.
    this.filtro = filtro == null ? new Filtro() : filtro;
    isOracleDB = InspetorUtils.isOracleDb();
    estoqueConfig = NovoPedidoHelper.getConfigEstoque();
    sugereLocalPadraoParceio = NotaHelper.sugereLocalPadraoPorParceiro();

    // Used by the stock filter; zero when the preference to suggest the partner's location is off.
    codLocalParceiro = sugereLocalPadraoParceio ? NotaHelper.buscaLocalParceiro(this.codParceiro) : BigDecimal.ZERO;
    auxilicarInject = new HashMap<>();
    this.addFiltrosObrigadorios();
    this.addOrdenacao();
    // Must run before addAuxiliarInjects, which uses codEmp to build the price lookup; without
    // informative values codEmp stays null.
    this.extrairDadosInformativos();
    this.addAuxiliarInjects();
  }

  /**
   * The page from the hook or the search is cast to the caller's T without checks. Errors are
   * printed and produce an empty page with total 0 and the requested page and size.
   */
  public <T> PageResponse<T> listar(int page, int size, EntityFacade dwfFacade) {

    try {
      NovoPedidoPersonalizacao personalizacao = new NovoPedidoPersonalizacao(codUsuario, codParceiro, codContato, dwfFacade);

      PageResponse<List<CampoDinamicoValor>> response = personalizacao.listar(page, size, isMobile, filtro, auxilicarInject);
      if (!personalizacao.defaultResponse()) {
        return (PageResponse<T>) response;
      }


      BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.NOVO_PEDIDO, filtro, isMobile, auxilicarInject);

      return (PageResponse<T>) buscaHelper.busca(page, size);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return new PageResponse<>(new ArrayList<T>(), 0, page, size);
  }

  private void addFiltrosObrigadorios() throws Exception {
    filtro.addFiltroObrigatorio("ATIVO", "S", TipoCampoEnum.TEXTO);
    filtro.addFiltroObrigatorio("USAPEC", "S", TipoCampoEnum.TEXTO);

    this.addFiltroPreco();
    this.addFiltroEstoque();
    this.addFiltroRestricao();
  }

  private void addOrdenacao() {
    // Puts the partner and contact's favourites (PECPFV rows with FLAGPFV 'S') first, then sorts
    // by description. The subquery yields 1 for a favourite and null otherwise. Oracle sorts nulls
    // last in ascending order, while SQL Server sorts them first, so only the SQL Server form
    // needs DESC.
    String ordenacaoFavoritosOracle = "(SELECT 1 FROM PECPFV WHERE CODPROD =  TGFPRO.CODPROD AND FLAGPFV = 'S' AND CODPARC = " + codParceiro + " AND CODCTT = " + codContato + "), " + "DESCRPROD ASC";
    String ordenacaoFavoritosSQLServer = "(SELECT 1 FROM PECPFV WHERE CODPROD =  TGFPRO.CODPROD AND FLAGPFV = 'S' AND CODPARC = " + codParceiro + " AND CODCTT = " + codContato + ") DESC, " + "DESCRPROD ASC";
    String ordenacaoFavoritos = isOracleDB ? ordenacaoFavoritosOracle : ordenacaoFavoritosSQLServer;
    filtro.setOrdenacaoPersonalizada(ordenacaoFavoritos);
  }

  private void addAuxiliarInjects() throws Exception {
    auxilicarInject.put("CODPARC", codParceiro);
    auxilicarInject.put("CODCTT", codContato);
    // Reads codEmp, so extrairDadosInformativos must already have run.
    auxilicarInject.put("consultaPreco", new ProdutoConsultaPrecoHelper(codParceiro, codEmp, PreferenciasSistemaHelper.getModeloNotaPedido()));
    auxilicarInject.put("consultaLocal", new ProdutoLocalPadraoHelper(
        PreferenciasSistemaHelper.getModeloNotaPedido(), codParceiro, CamposProdutosInjector.buscaEmpresa(codParceiro))
    );
    // Passes the stock-validation setting on to the search's field injectors.
    auxilicarInject.put("validaEstoque", estoqueConfig.getValidaEstoque());
  }

  /**
   * Keeps products whose price for the partner in its price table is positive, or whose TIPCONTEST
   * is 'G'; the price function takes different arguments on each database.
   */
  private void addFiltroPreco() throws Exception {
    BigDecimal nuTab = ConsultaTabelaPrecoProdutoHelper.findNuTab(codParceiro);
    String wherePreco = "";
    if (isOracleDB) {
      wherePreco = "(BUSCAR_SNK_PRECO3(" + codParceiro + ", TGFPRO.CODPROD, current_date," + nuTab + ") > 0 OR TIPCONTEST = 'G')";
    } else {
      wherePreco = "MELDARIA.BUSCAR_SNK_PRECO3(" + codParceiro + ", TGFPRO.CODPROD, current_timestamp," + nuTab + ",'', 0) > 0 OR TIPCONTEST = 'G'";
    }

    Filtro.Campo evitaVlrNulo = new Filtro.Campo();
    evitaVlrNulo.setNome("EvitaVlrNulo");
    evitaVlrNulo.setBuscaPersonalizada(wherePreco);

    // The field list may be null, so it is created here to keep the clause from being lost.
    if (filtro.getCampos() != null) {
      filtro.getCampos().add(evitaVlrNulo);
    } else {
      filtro.setCampos(new ArrayList<Filtro.Campo>());
      filtro.getCampos().add(evitaVlrNulo);
    }
  }

  private void addFiltroEstoque() {
    // Added only when the configuration hides products without balance; the clause uses the
    // partner's default location when that preference is on.
    if (!estoqueConfig.getVisualizarProdutoSemSaldo()) {
      filtro.addFiltroObrigatorio("ESTOQUE", "", TipoCampoEnum.DECIMAL, ProdutoEstoqueHelper.buildFiltroSomenteProdutosComEstoque(codParceiro, sugereLocalPadraoParceio, codLocalParceiro));
    }
  }

  private void addFiltroRestricao() {
    ProdutoRestricaoHelper consultaRestricao = new ProdutoRestricaoHelper(codUsuario, codParceiro, codContato);

    // Added only when restriction rules exist for this user, partner and contact.
    if (consultaRestricao.existe()) {
      filtro.addFiltroObrigatorio("RESTRICAO", BigDecimal.ONE, TipoCampoEnum.DECIMAL, consultaRestricao.buildFiltro());
    }
  }

  private void extrairDadosInformativos() {
    // Returns without reading anything when there are no informative values, leaving codEmp null.
    if (filtro.getInformativos() == null) return;

    CamposLancamentoPedidoHelper camposLancamentoPedidoHelper = new CamposLancamentoPedidoHelper(codParceiro, codContato, codUsuario);
    this.codEmp = camposLancamentoPedidoHelper.getValorCampoAsBigDecimal("CODEMP", filtro.getInformativos());
  }
}
