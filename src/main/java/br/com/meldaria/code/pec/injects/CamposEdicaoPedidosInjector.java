/*
 * Defines three header fields for viewing and editing an order: delivery address, payment type and
 * observation, each with an injector that reads its value from the order record. It also builds an
 * SQL EXISTS fragment that limits products to those with positive stock in the company tied to a
 * given partner. That company is the partner's preferred company, or, when the partner has none,
 * the company of the model order note from the system preferences. The stock rule depends on each
 * product group's VALEST setting.
 */
package br.com.meldaria.code.pec.injects;

import br.com.meldaria.code.pec.adapter.skw.novopedido.dto.EnderecoEntregaDTO;
import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.helper.EnderecoHelper;
import br.com.meldaria.code.pec.helper.NotaHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.model.CampoDinamico;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.CampoDinamicoInjector;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CamposEdicaoPedidosInjector {
	
	/**
	 * Filled once when the class loads and never rebuilt. The field ids -1, -2 and -3 are repeated
	 * in each injector's returned value so the values match their definitions.
	 */
	public static final List<CampoDinamicoInject> LISTA_CAMPOS_PEDIDOS_DETALHE = new ArrayList<CampoDinamicoInject>();
	
	static {
		LISTA_CAMPOS_PEDIDOS_DETALHE.add(new CampoDinamicoInject(
				new CampoDinamico(BigDecimal.valueOf(1).negate(), OrigemConfigEnum.CABECALHO_PEDIDO_EDICAO,
						"ENDERECO", "Entrega", TipoCampoEnum.TEXTO.getSigla(), null), new CampoDinamicoInjector() {

					@Override
					public CampoDinamicoValor injectValue(Object pk, DynamicVO pedidoVO, Map<String, Object> auxiliar) {
						// Reads CODUSU and CODCTT from auxiliar as BigDecimal. When an address is
						// found, the contact's name is added to it. Any exception makes the whole
						// field yield null rather than a value.
						try {
							
							BigDecimal codUsu = (BigDecimal) auxiliar.get("CODUSU");
							BigDecimal codCtt = (BigDecimal) auxiliar.get("CODCTT");
							EnderecoEntregaDTO endereco = EnderecoHelper.findEnderecoEntrega(pedidoVO, codUsu, codCtt);
							
							if(endereco != null) {
								// The contact is looked up by a composite key, partner (PECPARC)
								// first and then contact code.
								DynamicVO contatoVO = (DynamicVO) BancoUtils.findEntityVO("Contato", 
										new Object[] { pedidoVO.asBigDecimal("PECPARC"), pedidoVO.asBigDecimal("CODCONTATO") });
								
								if(contatoVO != null) {
									endereco.setNomeContato(contatoVO.asString("NOMECONTATO"));
								}
							}
							
							// Still returns a value when no address was found, but that value
							// holds null.
							return new CampoDinamicoValor(BigDecimal.valueOf(-1), OrigemConfigEnum.CABECALHO_PEDIDO_EDICAO, endereco,
									"ENDERECO");
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
					}
				}));

		LISTA_CAMPOS_PEDIDOS_DETALHE.add(new CampoDinamicoInject(
				new CampoDinamico(BigDecimal.valueOf(2).negate(), OrigemConfigEnum.CABECALHO_PEDIDO_EDICAO,
						"CODTIPVENDA", "Pagamento", TipoCampoEnum.TEXTO.getSigla(), null), new CampoDinamicoInjector() {

					@Override
					public CampoDinamicoValor injectValue(Object pk, DynamicVO pedidoVO, Map<String, Object> auxiliar) {
						DynamicVO formaPagamentoVO = pedidoVO.asDymamicVO("TipoNegociacao");
						// An order with no linked payment type yields no value at all, rather than
						// an empty one.
						if(formaPagamentoVO == null) 
							return null;
						
						return new CampoDinamicoValor(BigDecimal.valueOf(-2), OrigemConfigEnum.CABECALHO_PEDIDO_EDICAO, new KeyValueObject(formaPagamentoVO.asBigDecimal("CODTIPVENDA"), formaPagamentoVO.asString("DESCRTIPVENDA")), "CODTIPVENDA");
					}
				}));
		
		LISTA_CAMPOS_PEDIDOS_DETALHE.add(new CampoDinamicoInject(
				new CampoDinamico(BigDecimal.valueOf(3).negate(), OrigemConfigEnum.CABECALHO_PEDIDO_EDICAO,
						"OBSERVACAO", "Observação", TipoCampoEnum.TEXTO.getSigla(), null), new CampoDinamicoInjector() {

							@Override
							public CampoDinamicoValor injectValue(Object pk, DynamicVO pedidoVO, Map<String, Object> auxiliar) {
								String observacao = pedidoVO.asString("OBSERVACAO");
								// A null or empty observation is sent as "", so this field always
								// has a string value.
								return new CampoDinamicoValor(BigDecimal.valueOf(-3), OrigemConfigEnum.CABECALHO_PEDIDO_EDICAO,
										StringUtils.isEmpty(observacao) ? "" : observacao , "OBSERVACAO");
							}
						}));	
	}
	
	/**
	 * The returned predicate refers to TGFPRO.CODPROD and TGFPRO.CODGRUPOPROD, so it must be
	 * appended to a query that exposes the TGFPRO table under that name. For each product, stock
	 * minus reservations is summed according to its group's VALEST setting. The product is kept
	 * only when the sum is greater than zero.
	 */
	public static String buildFiltroSomenteProdutosComEstoque(BigDecimal codParc) {
		BigDecimal codEmp = buscaEmpresa(codParc);
		StringBuilder filtroProdutosComEstoque = new StringBuilder();
		// The ${CODEMP} placeholders are replaced by plain text substitution at the end, not by
		// bound parameters. If buscaEmpresa returns null, no company's stock matches.
		filtroProdutosComEstoque.append("EXISTS ( SELECT 1 FROM (").append(" "); 
		// For 'A' and 'E', stock is counted in the resolved company only, across all of its
		// locations.
		filtroProdutosComEstoque.append("SELECT CASE WHEN GRU.VALEST IN ('A', 'E') THEN (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0)) FROM TGFEST EST WHERE EST.CODPROD = TGFPRO.CODPROD AND EST.CODEMP = ${CODEMP})").append(" ");
		filtroProdutosComEstoque.append("WHEN GRU.VALEST = 'L' THEN (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0))").append(' ');
		filtroProdutosComEstoque.append(" FROM TGFEST EST WHERE EST.CODPROD = TGFPRO.CODPROD AND EST.CODEMP = ${CODEMP} AND EST.CODLOCAL = ").append(" ");
		// For 'L', stock is counted at a single location. That location is 0 when the PRECOPORLOC
		// parameter is 'S'. Otherwise it is the product's default location when UTILIZALOCAL is
		// 'S' and the product uses locations. Otherwise it is the LOCALPADRAO parameter when there
		// is no default location and VLRPADUSALOCAL is 'S'. In every other case it is 0.
		filtroProdutosComEstoque.append("(SELECT CASE WHEN ((SELECT nullValue(LOGICO,'N') AS USAPRECOLOCAL FROM TSIPAR WHERE CHAVE = 'PRECOPORLOC' AND CODUSU = 0) = 'S') THEN 0 WHEN ((SELECT LOGICO AS UTILIZALOCAL FROM TSIPAR WHERE CHAVE = 'UTILIZALOCAL' AND CODUSU = 0) = 'S' AND PROD.USALOCAL = 'S' AND PROD.CODLOCALPADRAO IS NOT NULL) THEN PROD.CODLOCALPADRAO WHEN ((SELECT LOGICO AS UTILIZALOCAL FROM TSIPAR WHERE CHAVE = 'UTILIZALOCAL' AND CODUSU = 0) = 'S' AND PROD.USALOCAL = 'S' AND PROD.CODLOCALPADRAO IS NULL AND (SELECT LOGICO AS VLRPADUSALOCAL FROM TSIPAR WHERE CHAVE = 'VLRPADUSALOCAL' AND CODUSU = 0) = 'S') THEN ( SELECT INTEIRO AS LOCALPADRAO FROM TSIPAR WHERE CHAVE = 'LOCALPADRAO' AND CODUSU = 0) ELSE 0 END AS LOCALPRODUTO FROM TGFPRO PROD WHERE PROD.CODPROD = TGFPRO.CODPROD))").append(" ");
		filtroProdutosComEstoque.append("WHEN GRU.VALEST = 'S' THEN (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0))").append(' ');
		// For 'S', the company's EMPSOMA company is also counted; when EMPSOMA is null it falls
		// back to the same company, so only that company is counted.
		filtroProdutosComEstoque.append(" FROM TGFEST EST WHERE EST.CODPROD = TGFPRO.CODPROD AND (EST.CODEMP = ${CODEMP} OR EST.CODEMP = (SELECT nullValue(EMPSOMA, ${CODEMP}) FROM TGFEMP WHERE CODEMP = ${CODEMP})))").append(" ");
		// Any other VALEST value sums stock across all companies and ignores the resolved company.
		filtroProdutosComEstoque.append("ELSE (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0)) FROM TGFEST EST WHERE EST.CODPROD = TGFPRO.CODPROD )").append(" ");
		filtroProdutosComEstoque.append("END AS ESTOQUE").append(" ");
		filtroProdutosComEstoque.append("FROM TGFGRU GRU WHERE GRU.CODGRUPOPROD = TGFPRO.CODGRUPOPROD) VALORESTOQUE ");
        // A product with no stock rows gets a NULL sum, and NULL > 0 is not true in SQL, so such
        // products are filtered out.
        filtroProdutosComEstoque.append(" WHERE VALORESTOQUE.ESTOQUE > 0)").append(" ");
		
		// For example, codEmp 1 turns each placeholder into "1", giving conditions such as
		// EST.CODEMP = 1.
		return filtroProdutosComEstoque.toString().replace("${CODEMP}", String.valueOf(codEmp));
	}
	
	/**
	 * Falls back to the model order note's company only when the partner has no preferred company.
	 * A failure in the fallback is logged and yields null.
	 */
	private static BigDecimal buscaEmpresa(BigDecimal codParc) {
		BigDecimal empresaPref = buscaEmpresaPreferencial(codParc);
		if(empresaPref == null) {
			try {
				BigDecimal nuNotaModelo = PreferenciasSistemaHelper.getModeloNotaPedido();
				empresaPref = NotaHelper.findEmpresaModeloNota(nuNotaModelo);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return empresaPref;
	}
	
	/**
	 * Reads only the first row. A partner without CODEMPPREF yields null, which makes buscaEmpresa
	 * use the fallback. Returning from inside the try still runs the finally block, so resources
	 * are released.
	 */
	private static BigDecimal buscaEmpresaPreferencial(BigDecimal codParc) {
		
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT CODEMPPREF FROM TGFPAR WHERE CODPARC = :CODPARC");
			sql.setNamedParameter("CODPARC", codParc);
			ResultSet rs = sql.executeQuery();
			
			if(rs.next()){
				return rs.getBigDecimal("CODEMPPREF");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		
		// Reached when the partner is not found or the query throws.
		return null;
	}
	
}
