/*
 * Works out once which price table applies to a partner, company and order model, then prices
 * products against that table. The constructor calls findTabelaPreco(), which loads the
 * order-model and partner entities and reads the "os.tipo.tabela.preco" parameter. It then picks a
 * NUTAB by table type and maps it to a CODTAB through TGFTAB and TGFNTA. Any exception raised
 * there is stored and rethrown by every consulta call, so a bad setup shows up when a price is
 * requested. consulta wraps calculaPreco in a JapeSession, using the resolved table when it is
 * non-zero and the table-zero price otherwise.
 */
package br.com.meldaria.code.pec.helper.produtos;

import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.comercial.ComercialUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.ParameterUtils;

import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Responsável por consultar o preço do produto
 */
public class ProdutoConsultaPrecoHelper {
	private BigDecimal codParc;
	private BigDecimal codEmp;
	private BigDecimal nuNotaModelo;
	/**
	 * CODTAB chosen at construction: null when the lookup found no table, and zero for table types
	 * 6 and 10, unlisted types, or a failed lookup.
	 */
	private BigDecimal codTab;
	/**
	 * Set only when the typed lookup returned a non-null NUTAB and reached the SQL step; it stays
	 * null otherwise.
	 */
	private BigDecimal nuTab;
	/**
	 * Holds the exception from table resolution, which consulta rethrows.
	 */
	private Exception erroTabela;
	
	public ProdutoConsultaPrecoHelper(BigDecimal codParc, BigDecimal codEmp, BigDecimal nuNotaModelo) {
		this.codParc = codParc;
		this.codEmp = codEmp;
		this.nuNotaModelo = nuNotaModelo;
		
		try {
			this.codTab = this.findTabelaPreco();
		} catch (Exception e) {
			// Any failure while resolving the table, including the missing order-model error, is
			// kept here and rethrown by consulta.
			this.codTab = BigDecimal.ZERO;
			this.erroTabela = e;
		}
	}	
	
	/**
	 * Responsável por consultar o preço do produto
	 * @param codProd Código do produto
	 * @param codLocal Código do Local
	 * @param controle Controle
	 * @return Valor do Preço
	 * @throws Exception 
	 */
	public BigDecimal consulta(BigDecimal codProd, BigDecimal codLocal, String controle) throws Exception {
		JapeSession.SessionHandle hnd = null;
		BigDecimal precoTab = BigDecimal.ZERO;
		// Checked before any session opens, so every call after a failed construction throws the
		// same stored exception object.
		if (this.erroTabela != null) {
			throw this.erroTabela;
		}
		try {
			hnd = JapeSession.open();
			precoTab = this.calculaPreco(codProd, this.codTab, codLocal, controle);
		} finally {
			 JapeSession.close(hnd);
		}
		return precoTab;
	}
	

	/**
	 * Responsável por calcular o preço do produto
	 * @param codProd Código do Produto
	 * @param codTab Código da Tabela
	 * @param codLocal Código do Local
	 * @param controle Controle
	 * @return Valor do Preço
	 * @throws Exception 
	 */
	private BigDecimal calculaPreco(BigDecimal codProd, BigDecimal codTab, BigDecimal codLocal, String controle) throws Exception {
		BigDecimal precoTab;
		
		// A null or zero table falls back to the table-zero price; the log line below fires only
		// for null, which means no table was found.
		if(codTab != null && codTab.intValue() != 0){
			precoTab = calculaPrecoTabelaSimples(codTab, codProd, codLocal, controle);
		} else {
			if (codTab == null) {
				System.out.println("[PEC][PRECO][Não foi encontrado tabela vigente para o cliente - nesse caso o preço será o da tabelo 0]");
			}
			ComercialUtils.PrecoTabela precoTabela = ComercialUtils.obtemPrecoTabelaZero(codProd, codLocal, TimeUtils.getNow(), controle);
			precoTab = precoTabela.getValorVenda();
		}
		
		return precoTab;
	}
	
	/**
	 * Responsável por recuperar o código da tabela de preço utilizada para o produto
	 * @return Código da tabela de preço ('codTab' TGFTAB)
	 * @throws Exception 
	 */
	private BigDecimal findTabelaPreco() throws Exception {		
		JapeSession.SessionHandle hnd = null;
		
		JdbcWrapper jdbcWrapper = null;
		try {
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();  
			
			// This parameter selects which key identifies the table; a null value becomes 0 on the
			// line below and reaches the default case, giving table zero.
			BigDecimal tipoTabPrecoBig = (BigDecimal) ParameterUtils.getParameter("os.tipo.tabela.preco");
			
			BigDecimal nuModeloPedido = this.nuNotaModelo;
			DynamicVO modeloPedidoVO  = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuModeloPedido);
			DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", this.codParc);
			
			// Both entities are loaded before this check, and a missing order model aborts with an
			// error that the constructor stores.
			if (modeloPedidoVO == null) {
				throw new MGEModelException("Por favor informe o modelo de nota!");
			}
			Integer tipoTabPreco = BigDecimalUtil.getValueOrZero(tipoTabPrecoBig).intValue();
			BigDecimal codTipNeg = modeloPedidoVO.asBigDecimal("CODTIPVENDA");
			BigDecimal codEmp = null;
			
			// Company precedence is the constructor value first, then the partner's preferred
			// company, then the order model's company.
			if(this.codEmp == null){
				codEmp = (parceiroVO.asBigDecimal("CODEMPPREF") != null) ? parceiroVO.asBigDecimal("CODEMPPREF") : modeloPedidoVO.asBigDecimal("CODEMP");
			} else {
				codEmp = this.codEmp;
			}
			
			// The seller defaults to zero when absent, while the region is left null so that case
			// 2 can tell it is missing.
			BigDecimal codVend = parceiroVO.asBigDecimalOrZero("CODVEND");
			BigDecimal codReg = parceiroVO.asBigDecimal("CODREG");

			return  this.findTabelaPreco(tipoTabPreco, this.codParc, codEmp, codReg, codVend, codTipNeg);
		} finally {
			JapeSession.close(hnd);
			JdbcWrapper.closeSession(jdbcWrapper);
		}
	}
	
	
	/**
	 * Encontra o NUTAB conforme o tipo de tabela de preço e retorna o CODTAB correspondente
	 * @param tipoTabPreco
	 * @param codParc
	 * @param codEmp
	 * @param codReg
	 * @param codVend
	 * @param codTipNeg
	 * @return Código da tabela (CODTAB), ou null se não encontrada
	 * @throws Exception
	 */
	private BigDecimal findTabelaPreco(Integer tipoTabPreco, BigDecimal codParc,
			BigDecimal codEmp, BigDecimal codReg, BigDecimal codVend, BigDecimal codTipNeg) throws Exception {
		
		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbcWrapper = null;
		
		try {
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();  
					
			BigDecimal nuTab = BigDecimal.ZERO;
			
			// In each lookup call the last argument is the table-type code, and it selects which
			// key ComercialUtils matches.
			switch (tipoTabPreco) {
				case 1: {
					nuTab = ComercialUtils.getNumeroUnicoTabela(
							null, null, codVend, null, null, null,
							tipoTabPreco.intValue());
					break;
				}

				case 2: {
					// Type 2 uses the partner when there is one, and otherwise uses the region
					// with code 1000 (labelled "Região" in getDescricao); with neither, it throws.
					if (codParc != null) {
						nuTab = ComercialUtils.getNumeroUnicoTabela(null,
								codParc, null, null, null, null, 2);
					} else {
						if (codReg != null) {
							nuTab = ComercialUtils.getNumeroUnicoTabela(
									null, codReg, null, null, null, null,
									1000);
						} else {
							throw new MGEModelException("Por favor entre em contato com a gente para que possamos atualizar seus dados cadastrais! "
									+ "Sua região não foi cadastrada corretamente!");
						}

					}
					break;
				}
				case 3: {
					// Without a partner, type 3 leaves nuTab at zero, so the query below runs for
					// NUTAB 0.
					if (codParc != null) {
						nuTab = ComercialUtils.getNumeroUnicoTabela(null,
								codParc, null, null, null, null, 3);
					}
					break;
				}

				case 4: {
					nuTab = ComercialUtils.getNumeroUnicoTabela(null, codParc,
							null, null, null, null, tipoTabPreco.intValue());
					break;

				}
				case 5: {
					nuTab = ComercialUtils.getNumeroUnicoTabela(null, null,
							null, codTipNeg, null, null,
							tipoTabPreco.intValue());
					break;
				}
				case 6: {
					// Type 6 queries with a null location, then returns zero whatever that query
					// found, so pricing uses table zero.
					BigDecimal codLocal = null;
					nuTab = ComercialUtils.getNumeroUnicoTabela(null, null,
							null, null, codLocal, null, tipoTabPreco.intValue());

					return BigDecimal.ZERO;
				}

				case 7: {
					nuTab = ComercialUtils.getNumeroUnicoTabela(null, null,
							codVend, codTipNeg, null, null,
							tipoTabPreco.intValue());
					break;
				}
				
				case 8: {
					nuTab = ComercialUtils.getNumeroUnicoTabela(null, codParc,
							codVend, codTipNeg, null, null,
							tipoTabPreco.intValue());
					break;
				}
				case 9: {
					nuTab = ComercialUtils.getNumeroUnicoTabela(codEmp, codParc,
							null, null, null, null, tipoTabPreco.intValue());
					break;
				}
				case 10: {
					return BigDecimal.ZERO;
				}
				default:{
					return BigDecimal.ZERO;
				}
			}
			
			// A null NUTAB returns null, which calculaPreco logs and then treats as table zero.
			if(nuTab == null) {
				return null;
			}
			
			// Recorded before the query, so getNuTab can report a NUTAB even when no CODTAB row
			// matches it.
			this.nuTab = nuTab;
			
			
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(" 	 TAB.NUTAB, ");
			sql.append(" 	 NTA.CODTAB, ");
			sql.append(" 	 NTA.NOMETAB ");
			sql.append(" FROM TGFTAB TAB ");
			sql.append(" 	 INNER JOIN TGFNTA NTA ON(NTA.CODTAB = TAB.CODTAB)");
			sql.append(" WHERE ");
			sql.append(" 	 TAB.NUTAB = ?");
	
			PreparedStatement pstm = jdbcWrapper
					.getPreparedStatementForSearch(sql.toString());
			pstm.setBigDecimal(1, nuTab);
	
			ResultSet rs = pstm.executeQuery();
			
			// With no row for this NUTAB, null is returned; otherwise the second column, CODTAB,
			// is returned.
			if (!rs.next()) {
				return null;
			}
			
			return rs.getBigDecimal(2);
		} finally {
			JapeSession.close(hnd);
			JdbcWrapper.closeSession(jdbcWrapper);
		}
	}
	
	/**
	 * Responsável por calcular o preço na tabela de preço informada
	 * @param codTab
	 * @param codProd
	 * @param codLocal
	 * @param controle
	 * @return Valor do Preço
	 * @throws Exception
	 */
	private BigDecimal calculaPrecoTabelaSimples(BigDecimal codTab, BigDecimal codProd, BigDecimal codLocal, String controle) throws Exception {
		// Maps the CODTAB back to the NUTAB in force now, which is not necessarily the one stored
		// in this.nuTab.
		BigDecimal nuTab = ComercialUtils.getNumeroUnicoTabela(TimeUtils.getNow(), codTab);
		
		// A missing location becomes zero and a missing control becomes a single space before the
		// price lookup.
		codLocal = (codLocal == null) ? BigDecimal.ZERO : codLocal;
		controle = (controle == null) ? " " : controle;
		
		if(codTab != null && codTab.intValue() == 0){
			ComercialUtils.PrecoTabela precoTabela = ComercialUtils.obtemPrecoTabelaZero(codProd, null, TimeUtils.getNow(), null);
			return precoTabela.getValorVenda();
		}
		
		// Reads the product price from that NUTAB for the given location and control.
		return ComercialUtils.obtemPreco3(
				nuTab, codProd, codLocal, null, controle);
	}

	
	public BigDecimal getNuTab() {
		return this.nuTab;
	}
	
	/**
	 * Gives labels for the table-type codes used by the lookup, including 1000 for the region
	 * fallback; any unlisted code yields "Desconhecido".
	 */
	public static String getDescricao(int tipo) {
		switch (tipo) {
		case 0:
			return "Única";
		case 1:
			return "Região do Venedor";
		case 2:
			return "Região do Parceiro";
		case 3:
			return "Perfil do Parceiro";
		case 4:
			return "Parceiro";
		case 5:
			return "Tipo de Negociação";
		case 6:
			return "Local";
		case 7:
			return "Tipo de Negociação / Vendedor";
		case 8:
			return "Parceiro/Tipo de Negociação/Vendedor";
		case 9:
			return "Parceiro/Empresa";
		case 10:
			return "Tipo de Operação";
		case 1000:
			return "Região";
		case 1001:
			return "Perfil";
		default:
			return "Desconhecido";
		}
}
}
