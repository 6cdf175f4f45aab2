/*
 * Lists the products found on the items of an existing order through BuscaHelper, using the
 * ITENS_EDICAO_PEDIDO configuration. The constructor fixes the order's company, a mandatory filter
 * that keeps only products present in TGFITE for that order number, and a map of values that the
 * search's injectors read: partner, contact, order number, price and default-location lookups, and
 * the stock-validation flag. listar can be called after construction as often as needed, since all
 * state is set up front.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.helper.busca.BuscaHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoConsultaPrecoHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoLocalPadraoHelper;
import br.com.meldaria.code.pec.helper.telas.NovoPedidoHelper;
import br.com.meldaria.code.pec.injects.CamposProdutosInjector;
import br.com.meldaria.code.pec.model.EstoqueConfig;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.utils.ListResponse;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListarEdicaoPedidoHelper {

	private BigDecimal codParceiro;
	private BigDecimal codContato;
	private BigDecimal nuNota;
	private BigDecimal codEmp;
	private Filtro filtro;
	private Map<String, Object> auxiliarInjector;

	public ListarEdicaoPedidoHelper( BigDecimal nuNota, BigDecimal codParceiro, BigDecimal codContato ) throws Exception {
		this.nuNota = nuNota;
		this.codParceiro = codParceiro;
		this.codContato = codContato;
		auxiliarInjector = new HashMap<String, Object>();
		// codEmp has to be loaded before addAuxiliarInjector, because the price lookup is built
		// with it.
		codEmp = getCodEmp();
		filtro = new Filtro();

		// The order number is written into the condition text itself, which correlates on
		// TGFPRO.CODPROD, so only products with an item on that order pass.
		filtro.addFiltroObrigatorio( "ITENSNOTA", null, TipoCampoEnum.INTEIRO, "EXISTS (SELECT 1 FROM TGFITE WHERE NUNOTA = " + nuNota + " AND CODPROD = TGFPRO.CODPROD)" );
		addAuxiliarInjector();
	}

	/**
	 * A search failure is printed and answered with an empty ListResponse instead of being
	 * propagated.
	 */
	public ListResponse<List<List<Object>>> listar() {
		BuscaHelper buscaHelper = new BuscaHelper( OrigemConfigEnum.ITENS_EDICAO_PEDIDO, filtro, false, auxiliarInjector );
		try {
			return buscaHelper.busca();
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		return new ListResponse<List<List<Object>>>();
	}

	/**
	 * Reads CODEMP from the order header, zero when that column is empty; any error is printed and
	 * yields null.
	 */
	private BigDecimal getCodEmp() {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			JapeWrapper pedidoDAO = JapeFactory.dao( "CabecalhoNota" );
			DynamicVO pedidoVO = pedidoDAO.findByPK( nuNota );
			return pedidoVO.asBigDecimalOrZero( "CODEMP" );
		}
		catch( Exception e ) {
			e.printStackTrace();
			return null;
		}
		finally {
			JapeSession.close( hnd );
		}
	}

	/**
	 * Both lookups take the order model from PreferenciasSistemaHelper; the location lookup uses
	 * the company that CamposProdutosInjector.buscaEmpresa returns for the partner rather than the
	 * order's codEmp.
	 */
	private void addAuxiliarInjector() throws Exception {
		EstoqueConfig estoqueConfig = NovoPedidoHelper.getConfigEstoque();
		Boolean sugereLocalPadraoParceio = NotaHelper.sugereLocalPadraoPorParceiro();
		BigDecimal codLocalParceiro = sugereLocalPadraoParceio ? NotaHelper.buscaLocalParceiro( codParceiro ) : BigDecimal.ZERO;

		auxiliarInjector.put( "CODPARC", codParceiro );
		auxiliarInjector.put( "CODCTT", codContato );
		auxiliarInjector.put( "NUNOTA", nuNota );
		auxiliarInjector.put( "consultaPreco", new ProdutoConsultaPrecoHelper( codParceiro, codEmp, PreferenciasSistemaHelper.getModeloNotaPedido() ) );
		auxiliarInjector.put( "consultaLocal", new ProdutoLocalPadraoHelper( PreferenciasSistemaHelper.getModeloNotaPedido(), codParceiro,
				CamposProdutosInjector.buscaEmpresa( codParceiro ) ) );
		auxiliarInjector.put( "validaEstoque", estoqueConfig.getValidaEstoque() );
	}
}
