/*
 * Static helpers over the product catalogue for the order screens: they read categories, pages of
 * products with stock flags and prices, per-item stock checks, alternative images and favourite
 * flags, and work out a default stock location. Each query method opens its own JDBC wrapper from
 * the DWF facade, runs one NativeSql and releases both in a finally block, so no connection is
 * shared between calls. Stock rules come from NovoPedidoHelper.getConfigEstoque and
 * PreferenciasSistemaHelper. The group field VALEST decides both which products skip stock
 * validation and how stock is summed.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.helper.telas.NovoPedidoHelper;
import br.com.meldaria.code.pec.injects.CamposProdutosInjector;
import br.com.meldaria.code.pec.model.EstoqueConfig;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.model.Produto;
import br.com.meldaria.code.pec.model.VerificacaoEstoque;
import br.com.meldaria.code.pec.services.PECProdutosSPBean;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.PageResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProdutoHelper {

	/**
	 * Builds the category tree rooted at codCategoria: the query bound with CODGRUPAI gives the
	 * direct children, then each child's key is turned into a BigDecimal and passed back in to
	 * fill its list. The result set is closed before recursing, and each level opens and releases
	 * its own wrapper. Recursion stops at a category whose query returns no rows.
	 */
	public static List<KeyValueObject> listaCategorias(BigDecimal codCategoria) throws Exception {
		JdbcWrapper jdbc = null;
		NativeSql listarCategoriasSql = null;
		List<KeyValueObject> categorias = new ArrayList<>();
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();

			listarCategoriasSql = new NativeSql(jdbc);
			listarCategoriasSql.loadSql(PECProdutosSPBean.class, "ProdutoHelper_queListaCategorias.sql");
			listarCategoriasSql.setNamedParameter("CODGRUPAI", codCategoria);
			ResultSet listarCategoriasRs = listarCategoriasSql.executeQuery();
			while (listarCategoriasRs.next()) {
				categorias.add(new KeyValueObject(listarCategoriasRs, null));
			}
			JdbcUtils.closeResultSet(listarCategoriasRs);
			for (KeyValueObject categoria : categorias) {
				categoria.setList(listaCategorias(new BigDecimal(categoria.getKey().toString())));
			}
			return categorias;
		} finally {
			NativeSql.releaseResources(listarCategoriasSql);
			JdbcWrapper.closeSession(jdbc);
		}
	}

	/**
	 * Returns one page of products with stock permission and computed price. Callers pass a
	 * zero-based page, which is shifted to one-based for the row bounds and shifted back in the
	 * response.
	 */
	public static PageResponse<Produto> listarProdutosEstoque(BigDecimal codParc, BigDecimal codContato, Filtro filtro, Integer page, Integer size) throws Exception {
		JdbcWrapper jdbc = null;
		NativeSql listarProdutosSql = null;
		List<Produto> produtos = new ArrayList<>();
		int numberOfElements = 0;
		// Example: page 0 with size 10 becomes page 1, giving ROW_2 = 1 and ROW_1 = 11; page 2
		// becomes page 3, giving ROW_2 = 21 and ROW_1 = 31.
		page = page == 0 ? 1 : page + 1;
		
		// The price table and the calculation parameters are resolved once per call and reused for
		// every row below.
		BigDecimal codTab = ConsultaTabelaPrecoProdutoHelper.findTabelaPreco(codParc);
		EstoqueConfig configuracaoEstoque = NovoPedidoHelper.getConfigEstoque();
		ConsultaTabelaPrecoProdutoHelper.ParamCalculoPreco paramCalculoPreco = new ConsultaTabelaPrecoProdutoHelper.ParamCalculoPreco(codTab, codParc);
		
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();

			listarProdutosSql = new NativeSql(jdbc);
			// The query text depends on the database: the Oracle file is loaded when InspetorUtils
			// reports Oracle, and the SQL Server file otherwise.
			listarProdutosSql.loadSql(PECProdutosSPBean.class, InspetorUtils.isOracleDb() ? "ProdutoHelper_queListaProdutosEstoque.sql" : "ProdutoHelper_queListaProdutosEstoqueSQLServer.sql");
			listarProdutosSql.setNamedParameter("CODPARC", codParc);
			listarProdutosSql.setNamedParameter("CODCTT", codContato);
			listarProdutosSql.setNamedParameter("ROW_1", (page*size)+1);
			listarProdutosSql.setNamedParameter("ROW_2", ((page-1)*size)+1);
			
			// The PARAMESTOQUEPARAM marker is removed only when products without balance are not
			// to be shown, so the loaded SQL varies with that setting.
			if (!configuracaoEstoque.getVisualizarProdutoSemSaldo()) {
				listarProdutosSql.removeSQLComment("PARAMESTOQUEPARAM");
			}

			if (filtro != null) {
				if (filtro.getCampos() != null) {
					for (Filtro.Campo campo : filtro.getCampos()) {
						// Fields whose upper-cased name contains DESCR become LIKE patterns. For a
						// list value only its first element is used.
						if (campo.getNomeCampo().toUpperCase().contains("DESCR")) {
							if (campo.getValor() instanceof ArrayList) {
								List<Object> valores = (List<Object>)campo.getValor();
								if (valores.get(0) instanceof Double) {
									// A numeric value keeps only its integer part and matches as a
									// prefix, so 123.0 becomes "123%".
									BancoUtils.insertNamedParameter(listarProdutosSql, campo.getNomeCampo().toUpperCase(), String.valueOf(Double.valueOf(valores.get(0).toString()).intValue()).toUpperCase() + "%");
								} else {
									// Runs of whitespace become wildcards, so "caixa  azul" turns
									// into "%CAIXA%AZUL%". The single-value branch below does not
									// split on spaces.
									String value = String.valueOf(valores.get(0)).toUpperCase().replaceAll("\\s+", "%");  
									BancoUtils.insertNamedParameter(listarProdutosSql, campo.getNomeCampo().toUpperCase(), "%" + value + "%");
								}
							} else {
								if (campo.getValor() instanceof Double) {
									BancoUtils.insertNamedParameter(listarProdutosSql, campo.getNomeCampo().toUpperCase(), String.valueOf(Double.valueOf(campo.getValor().toString()).intValue()).toUpperCase() + "%");
								} else {
									BancoUtils.insertNamedParameter(listarProdutosSql, campo.getNomeCampo().toUpperCase(), "%" + campo.getValor().toString().toUpperCase() + "%");
								}
							}
						} else {
							// Other fields bind by name, and a list becomes an IN parameter. The
							// list must not be empty, since its first element picks the branch.
							if (campo.getValor() instanceof ArrayList) {
								List<Object> valores = (List<Object>)campo.getValor();
								if (valores.get(0) instanceof Double) {
									List<Integer> bigDecimalValores = new ArrayList<>();
									for (Object valor : valores) {
										// Doubles go through BigDecimal so that intValueExact
										// accepts 3.0 as 3 but throws ArithmeticException for 2.5.
										java.math.BigDecimal valorExact = new java.math.BigDecimal(valor.toString());
										Integer valorFormatado = valorExact.intValueExact();
										bigDecimalValores.add(valorFormatado);
									}	
									BancoUtils.insertInParameter(listarProdutosSql, campo.getNomeCampo().toUpperCase(), bigDecimalValores);		
								} else {
									BancoUtils.insertInParameter(listarProdutosSql, campo.getNomeCampo().toUpperCase(), valores);								
								}
							} else {
								BancoUtils.insertNamedParameter(listarProdutosSql, campo.getNomeCampo().toUpperCase(), campo.getValor());	
							}							
						}
					}
				}
				
				if (filtro.getOrdenacao() != null) {
					// The ordering field name is upper-cased and the direction is passed as its
					// toString form.
					BancoUtils.insertOrdenacao(listarProdutosSql, filtro.getOrdenacao().getNomeCampo().toUpperCase(), filtro.getOrdenacao().getOrdem().toString());
				}
			}

			ResultSet listarProdutosRs = listarProdutosSql.executeQuery();
			while (listarProdutosRs.next()) {
				Produto produto = new Produto(listarProdutosRs);
				
				// With stock validation off every product is allowed. With it on, only rows whose
				// VALEST is a substring of "A-N", such as "A" or "N", are allowed.
				produto.setPermite(!configuracaoEstoque.getValidaEstoque());
				if (configuracaoEstoque.getValidaEstoque() && "A-N".contains(listarProdutosRs.getString("VALEST"))) {
					produto.setPermite(true);
				}

				// The price is computed per row from the product, the row's CODLOCAL and CONTROLE,
				// and the shared parameters.
				produto.setValor(ConsultaTabelaPrecoProdutoHelper.calculaPrecoDinamico(produto.getCodProd(), listarProdutosRs.getBigDecimal("CODLOCAL"), listarProdutosRs.getString("CONTROLE"), paramCalculoPreco));
				
				produtos.add(produto);
				// Every row carries TOTALELEMENTS, so the last row read sets the total. With no
				// rows the total stays 0.
				numberOfElements = listarProdutosRs.getInt("TOTALELEMENTS");
			}
			JdbcUtils.closeResultSet(listarProdutosRs);
		} finally {
			NativeSql.releaseResources(listarProdutosSql);
			JdbcWrapper.closeSession(jdbc);
		}
		
		// page - 1 gives back the caller's zero-based page number.
		return new PageResponse<>(produtos, numberOfElements, page - 1, size);
	}

	/**
	 * Checks each order item against available stock and records every item whose quantity exceeds
	 * it. An order that is null or has no items is rejected before any lookup.
	 */
	public static VerificacaoEstoque verificarEstoqueProdutosPedido(LancarPedido pedido) throws Exception {
		VerificacaoEstoque verificacaoEstoque = new VerificacaoEstoque();
		if (pedido == null || pedido.getItens() == null || pedido.getItens().isEmpty()) {
			throw new MGEModelException("Por favor informe os itens do pedido!");
		}

		EstoqueConfig config = NovoPedidoHelper.getConfigEstoque();
		// With stock validation off, the newly created VerificacaoEstoque is returned without
		// reading any item.
		if (!config.getValidaEstoque()) {
			return verificacaoEstoque;
		}

		Boolean utilizaLocal = PreferenciasSistemaHelper.utilizaLocal();
		Boolean utilizaLocalPadrao = PreferenciasSistemaHelper.getLocalPadraoUtilizaLocal();
		BigDecimal localPadrao = PreferenciasSistemaHelper.getLocalPadrao();
		// The company comes from the order note model and is looked up once for all items.
		BigDecimal codEmp = NotaHelper.findEmpresaModeloNota(PreferenciasSistemaHelper.getModeloNotaPedido());

		for (LancarPedido.ItensPedido item : pedido.getItens()) {
			BigDecimal codLocal = BigDecimal.ZERO;
			DynamicVO produtoVO = (DynamicVO) BancoUtils.findEntityVO("Produto", item.getCodProd());

			DynamicVO grupoProdutoVO = produtoVO.asDymamicVO("GrupoProduto");
			// Groups whose VALEST is a substring of "A-N" skip the check, the same test that
			// allows them in listarProdutosEstoque.
			if (grupoProdutoVO != null && "A-N".contains(grupoProdutoVO.asString("VALEST"))) {
				continue;
			}

			// The location stays ZERO unless locations are in use. In that case the product's
			// default location wins when USALOCAL is S and it has one; otherwise the system
			// default is used when that preference is set.
			if (utilizaLocal) {
				Boolean usaLocal = "S".equals(produtoVO.asString("USALOCAL"));
				BigDecimal codLocalPadrao = produtoVO.asBigDecimal("CODLOCALPADRAO");

				if (usaLocal && codLocalPadrao != null) {
					codLocal = codLocalPadrao;
					
				} else if (utilizaLocalPadrao) {
					codLocal = localPadrao;
				}
			}

			BigDecimal estoque = findEstoqueProduto(item, codEmp, codLocal);
			// compareTo == 1 means the quantity is strictly greater: quantity 5 against stock 3 is
			// recorded, while 3 against 3 passes.
			if (item.getQuantidade().compareTo(estoque) == 1) {
				verificacaoEstoque.setEstoqueValido(false);
				verificacaoEstoque.addProduto(item.getCodProd(), produtoVO.asString("DESCRPROD"), estoque, item.getQuantidade());
			}
		}
		return verificacaoEstoque;
	}
	
	/**
	 * Returns NOMEARQ of the first TGFIMAL row for the product and image number, or an empty
	 * string when none match.
	 */
	public static String buscaImagemAlternativa(BigDecimal codProd, BigDecimal nuImg) throws Exception {
		JdbcWrapper jdbc = null; 
		NativeSql sql = null; 
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT NOMEARQ FROM TGFIMAL WHERE CODPROD = :CODPROD AND NUIMG = :NUIMG");
			sql.setNamedParameter("CODPROD", codProd);
			sql.setNamedParameter("NUIMG", nuImg);
			ResultSet rs = sql.executeQuery();
			if (rs.next()) {
				return rs.getString("NOMEARQ");
			}
			JdbcUtils.closeResultSet(rs);
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		
		return "";
	}
	
	/**
	 * Lists every alternative image of the product as a NUIMG key with a NOMEARQ value. The list
	 * is empty when the product has none.
	 */
	@Deprecated
	public static List<KeyValueObject> listaImagemAlternativa(BigDecimal codProd) throws Exception {
		List<KeyValueObject> imagensAlternativas = new ArrayList<>();
		JdbcWrapper jdbc = null; 
		NativeSql sql = null; 
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT NUIMG, NOMEARQ FROM TGFIMAL WHERE CODPROD = :CODPROD");
			sql.setNamedParameter("CODPROD", codProd);
			ResultSet rs = sql.executeQuery();
			while (rs.next()) {
				imagensAlternativas.add(new KeyValueObject(rs.getBigDecimal("NUIMG"),  rs.getString("NOMEARQ")));
			}
			JdbcUtils.closeResultSet(rs);
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		
		return imagensAlternativas;
	}

	/**
	 * Returns stock minus reserved for the item's product, summed over the TGFEST rows that the
	 * group's VALEST selects. Returns ZERO when the product row is not found.
	 */
	@SuppressWarnings("deprecation")
	private static BigDecimal findEstoqueProduto(LancarPedido.ItensPedido item, BigDecimal codEmp, BigDecimal codLocal) throws Exception {
		JdbcWrapper jdbc = null; 
		NativeSql sql = null; 
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT  "); 
			sql.appendSql(" CASE ");
			// VALEST A and E sum across the company, L narrows to company and location, S also
			// takes the company given by the TGFEMP EMPSOMA lookup, and any other value sums over
			// all companies.
			sql.appendSql(" WHEN GRU.VALEST IN ('A', 'E') THEN (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0)) FROM TGFEST EST WHERE EST.CODPROD = PROD.CODPROD AND EST.CODEMP = :CODEMP) ");
			sql.appendSql(" WHEN GRU.VALEST = 'L' THEN (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0))  FROM TGFEST EST WHERE EST.CODPROD = PROD.CODPROD AND EST.CODEMP = :CODEMP AND EST.CODLOCAL = :CODLOCAL) ");
			sql.appendSql(" WHEN GRU.VALEST = 'S' THEN (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0))  FROM TGFEST EST WHERE EST.CODPROD = PROD.CODPROD AND (EST.CODEMP = :CODEMP OR EST.CODEMP = (SELECT nullValue(EMPSOMA, :CODEMP) FROM TGFEMP WHERE CODEMP = :CODEMP))) ");
			sql.appendSql(" ELSE (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0)) FROM TGFEST EST WHERE EST.CODPROD = PROD.CODPROD) ");
			sql.appendSql(" END AS ESTOQUE ");
			sql.appendSql(" FROM TGFPRO PROD ");
			sql.appendSql(" INNER JOIN TGFGRU GRU ON PROD.CODGRUPOPROD = GRU.CODGRUPOPROD ");
			sql.appendSql(" WHERE PROD.CODPROD = :CODPROD ");
			// CODLOCAL is bound in every case but is read only by the L branch, where the caller's
			// ZERO applies when locations are off.
			sql.setNamedParameter("CODPROD", item.getCodProd());
			sql.setNamedParameter("CODEMP", codEmp);
			sql.setNamedParameter("CODLOCAL", codLocal);
			
			ResultSet rs = sql.executeQuery();
			if (rs.next()) {
				return BigDecimalUtil.getValueOrZero(rs.getBigDecimal("ESTOQUE"));
			}
			JdbcUtils.closeResultSet(rs);
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		
		return BigDecimal.ZERO;
	}

	// PEGA A TABELA DE PRECO DO PARCEIRO.
	@SuppressWarnings("unused")
	private BigDecimal buscarTabelaDoParceiro(BigDecimal codParc) throws Exception {
		// Returns the partner's CODTAB, or ZERO when the partner is not found. The JDBC wrapper is
		// closed before the Jape session it was opened under.
		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbc = null;
		
		try {
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfFacade.getJdbcWrapper();
			
			JapeWrapper parceiroDAO = JapeFactory.dao("Parceiro");
			DynamicVO parceiroVO = parceiroDAO.findByPK(new Object[] {codParc});
			BigDecimal codTab = BigDecimal.ZERO;
			
			if (parceiroVO != null) {
				codTab = parceiroVO.asBigDecimal("CODTAB");
			}
			return codTab;
		} finally {
			JdbcWrapper.closeSession(jdbc);
			JapeSession.close(hnd);
		}
	}

	/**
	 * Inserts or updates the favourite row for partner, contact and product. FLAGPFV becomes S or
	 * N from isFavorito, so removing a favourite keeps the row with N rather than deleting it.
	 */
	public static void adicionarRemoverProdutoFavoritos(BigDecimal codParc, BigDecimal codContato, BigDecimal codProd, Boolean isFavorito) throws Exception {
		BigDecimal codFavorito = findFavorito(codParc, codContato, codProd);
		Map<String, Object> campos = new HashMap<>();
		campos.put("FLAGPFV", isFavorito ? "S" : "N");
		// When no row exists yet, the three keys are stored so that findFavorito can find the new
		// record on the next call.
		if (codFavorito == null) {
			campos.put("CODPARC", codParc);
			campos.put("CODCTT", codContato);
			campos.put("CODPROD", codProd);
			BancoUtils.salvar("PecProdutoFavorito", campos);
		} else  {
			BancoUtils.atualizar("PecProdutoFavorito", codFavorito, campos);
		}
	}
	
	/**
	 * Returns true only when a row exists with FLAGPFV S. No row, a value of N, or any exception
	 * gives false.
	 */
	@Deprecated
	public static Boolean isFavorito(BigDecimal codParc, BigDecimal codContato, BigDecimal codProd)  {
		JdbcWrapper jdbc = null; 
		NativeSql sql = null; 
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT FLAGPFV FROM PECPFV WHERE CODPARC = :CODPARC AND CODCTT = :CODCTT AND CODPROD = :CODPROD");
			sql.setNamedParameter("CODPARC", codParc);
			sql.setNamedParameter("CODCTT", codContato);
			sql.setNamedParameter("CODPROD", codProd);
			
			ResultSet rs = sql.executeQuery();
			if (rs.next()) {
				return "S".equals(rs.getString("FLAGPFV"));
			}
			JdbcUtils.closeResultSet(rs);
		} catch (Exception e) {
			return false;
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		
		return false;
	}
	
	/**
	 * Returns CODPFV of the first matching row, or null when none match. A null result makes
	 * adicionarRemoverProdutoFavoritos insert instead of update.
	 */
	private static BigDecimal findFavorito(BigDecimal codParc, BigDecimal codContato, BigDecimal codProd) throws Exception {
		JdbcWrapper jdbc = null; 
		NativeSql sql = null; 
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT CODPFV FROM PECPFV WHERE CODPARC = :CODPARC AND CODCTT = :CODCTT AND CODPROD = :CODPROD");
			sql.setNamedParameter("CODPARC", codParc);
			sql.setNamedParameter("CODCTT", codContato);
			sql.setNamedParameter("CODPROD", codProd);
			ResultSet rs = sql.executeQuery();
			if (rs.next()) {
				return rs.getBigDecimal(1);
			}
			JdbcUtils.closeResultSet(rs);
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		
		return null;
	}

	/**
	 * Returns true as soon as one active group has USAPEC S, and false otherwise.
	 */
	private static Boolean existGrupoProdutosPortal() throws Exception {
		JdbcWrapper jdbc = null; 
		NativeSql sql = null; 
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT 1 FROM TGFGRU WHERE USAPEC = 'S' AND ATIVO = 'S' ");
			ResultSet rs = sql.executeQuery();
			if (rs.next()) {
				return true;
			}
			JdbcUtils.closeResultSet(rs);
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		
		return false;
	}

	/**
	 * Chooses a stock location in priority order. The partner's location comes first when partner
	 * suggestion is on and it is non-zero. Otherwise, only when locations are used, it takes the
	 * company's non-zero LOCALPAD, then the product's CODLOCALPADRAO when USALOCAL is S, then the
	 * system default when that preference is set. Failing all of these it returns ZERO.
	 */
	public static BigDecimal getLocalPadrao(DynamicVO produtoVO, BigDecimal codParc) throws Exception {
		Boolean utilizaLocal = PreferenciasSistemaHelper.utilizaLocal();
		Boolean utilizaLocalPadrao = PreferenciasSistemaHelper.getLocalPadraoUtilizaLocal();
		BigDecimal localPadrao = PreferenciasSistemaHelper.getLocalPadrao();

		BigDecimal codEmp = CamposProdutosInjector.buscaEmpresa(codParc);
		// The company is found from the partner through CamposProdutosInjector, and its financial
		// record supplies LOCALPAD.
		DynamicVO empresaVO = (DynamicVO) BancoUtils.findEntityVO("EmpresaFinanceiro", codEmp);
		Boolean sugereLocalPadraoParceio = NotaHelper.sugereLocalPadraoPorParceiro();
		// With suggestion off the partner location is ZERO, which the check below treats as
		// absent.
		BigDecimal localPadraoParceiro = sugereLocalPadraoParceio ? NotaHelper.buscaLocalParceiro(codParc) : BigDecimal.ZERO;

		if (sugereLocalPadraoParceio && localPadraoParceiro != null && localPadraoParceiro.compareTo(BigDecimal.ZERO) != 0) {
			return localPadraoParceiro;
			
		} else if (utilizaLocal) {
			sugereLocalPadraoParceio = false;
			Boolean usaLocal = "S".equals(produtoVO.asString("USALOCAL"));
			BigDecimal codLocalPadrao = produtoVO.asBigDecimal("CODLOCALPADRAO");

			// Example: with locations on, LOCALPAD 0, USALOCAL S and CODLOCALPADRAO 101, the
			// result is 101. With LOCALPAD 5 the result is 5, whatever the product holds.
			if (empresaVO.asBigDecimal("LOCALPAD") != null && empresaVO.asBigDecimal("LOCALPAD").compareTo(BigDecimal.ZERO) != 0) {
				return empresaVO.asBigDecimal("LOCALPAD");
				
			} else if (usaLocal && codLocalPadrao != null) {
				return codLocalPadrao;
				
			} else if (utilizaLocalPadrao){
				return localPadrao;
			}
		}
		return BigDecimal.ZERO;
	}
}
