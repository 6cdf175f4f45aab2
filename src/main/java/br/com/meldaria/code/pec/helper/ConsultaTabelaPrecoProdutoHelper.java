/*
 * Resolves which price table applies to a business partner and computes a product's sale price
 * from it. The public findTabelaPreco and findNuTab read the "os.tipo.tabela.preco" parameter, the
 * order model note and the partner record, then hand off to a private overload. That overload
 * switches on the parameter's integer to decide which of partner, region, seller, negotiation type
 * or company go to ComercialUtils.getNumeroUnicoTabela. findTabelaPreco then maps the resulting
 * NUTAB to its CODTAB, while findNuTab returns the NUTAB itself. ParamCalculoPreco resolves a
 * CODTAB on construction when none is given, and calculaPrecoDinamico passes that CODTAB to
 * calculaPreco, which falls back to table zero when it is null or 0.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.comercial.CalculoPrecoDinamico;
import br.com.meldaria.modelcore.comercial.ComercialUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.ParameterUtils;

import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ConsultaTabelaPrecoProdutoHelper {
	private static BigDecimal preco = null;
	
	/**
	 * Wraps calculaPreco in a Jape session that the finally block closes even when pricing throws.
	 * Only the CODTAB held by paramCalculoPreco is used here; its partner, company and
	 * dynamic-pricing fields do not change the price this method returns.
	 */
	public static BigDecimal calculaPrecoDinamico(BigDecimal codProd, BigDecimal codLocal, String controle, ParamCalculoPreco paramCalculoPreco) throws Exception {
		BigDecimal precoTab = BigDecimal.ZERO;
		JapeSession.SessionHandle hnd  = null;
		try {
			hnd = JapeSession.open();
			precoTab = calculaPreco(codProd, paramCalculoPreco.getCodTab(), codLocal, controle);
			return precoTab;	
			
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * Collects the inputs the private overload needs and returns its CODTAB. If the
	 * "os.tipo.tabela.preco" parameter is missing, getValueOrZero turns it into 0, the switch
	 * takes its default branch and the result is ZERO, which calculaPreco prices as table zero.
	 */
	public static BigDecimal findTabelaPreco(BigDecimal codParc) throws Exception {
		JapeSession.SessionHandle hnd  = null;
		JdbcWrapper jdbcWrapper = null;
		try {
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();
			BigDecimal tipoTabPrecoBig = (BigDecimal) ParameterUtils.getParameter("os.tipo.tabela.preco");
			BigDecimal nuModeloPedido = PreferenciasSistemaHelper.getModeloNotaPedido();
			DynamicVO modeloPedidoVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuModeloPedido);
			DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", codParc);
			// The model note is checked only after the partner lookup, and the model's CODTIPVENDA
			// and CODEMP are read just below, so a missing model must stop here with
			// MGEModelException.
			if(modeloPedidoVO == null) { 
				throw new MGEModelException("Por favor informe o modelo de nota no par\u00ef\u00bf\u00bdmetro 'PECMODPED' !");
			}

			Integer tipoTabPreco = BigDecimalUtil.getValueOrZero(tipoTabPrecoBig).intValue();
			BigDecimal codTipNeg = (BigDecimal) modeloPedidoVO.asBigDecimal("CODTIPVENDA");
			// The partner's preferred company wins over the company of the model note. For
			// example, a partner with no CODEMPPREF and a model note at company 1 yields codEmp 1.
			BigDecimal codEmp = parceiroVO.asBigDecimal("CODEMPPREF") != null ? (BigDecimal) parceiroVO.asBigDecimal("CODEMPPREF") : (BigDecimal) modeloPedidoVO.asBigDecimal("CODEMP");
			// Seller falls back to zero when the partner has none, while region stays null,
			// because branch 2 of the switch tests the region for null.
			BigDecimal codVend = parceiroVO.asBigDecimalOrZero("CODVEND");
			BigDecimal codReg = (BigDecimal) parceiroVO.asBigDecimal("CODREG");
			
			BigDecimal codTab = findTabelaPreco(tipoTabPreco, codParc, codEmp, codReg, codVend, codTipNeg);

			return codTab;	
			
		} finally {
			JapeSession.close(hnd);
			JdbcWrapper.closeSession(jdbcWrapper);
		}
	}

	/**
	 * Returns the CODTAB for the given price-table type. Each case passes a different set of
	 * filters to getNumeroUnicoTabela, and the last argument is the type itself except where a
	 * literal is written. Type 10 and every value outside 1 to 10 return ZERO instead of a CODTAB.
	 */
	private static BigDecimal findTabelaPreco(Integer tipoTabPreco, BigDecimal codParc, BigDecimal codEmp, BigDecimal codReg,
			BigDecimal codVend, BigDecimal codTipNeg) throws Exception {
		JapeSession.SessionHandle hnd  = null;
		JdbcWrapper jdbcWrapper = null;
		try {
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();

			BigDecimal nuTab = BigDecimal.ZERO;
			switch(tipoTabPreco) {
			case 1: 
				nuTab = ComercialUtils.getNumeroUnicoTabela(null, null, codVend, null, null, null, tipoTabPreco);
			break;

			case 2:
				// Partner takes precedence over region. When both are null the method throws
				// instead of searching without a filter.
				if(codParc != null) {
					nuTab = ComercialUtils.getNumeroUnicoTabela(null, codParc, null, null, null, null, 2);
					break;

				} else if(codReg != null) {
					nuTab = ComercialUtils.getNumeroUnicoTabela(null, codReg, null, null, null, null, 1000);
					break;

				} else {
					throw new MGEModelException("Por favor entre em contato com a gente para que possamos atualizar seus dados cadastrais! Sua regi\u00ef\u00bf\u00bdo n\u00ef\u00bf\u00bdo foi cadastrada corretamente!");
				}


			case 3: 
				// Without a partner, type 3 leaves nuTab at its initial ZERO and still runs the
				// lookup below with NUTAB 0.
				if(codParc != null) {
					nuTab = ComercialUtils.getNumeroUnicoTabela(null, codParc, null, null, null, null, 3);
				}
				break;

			case 4:
				nuTab = ComercialUtils.getNumeroUnicoTabela(null, codParc, null, null, null, null, tipoTabPreco);
			break;

			case 5:
				nuTab = ComercialUtils.getNumeroUnicoTabela(null, null, null, codTipNeg, null, null, tipoTabPreco);
			break;

			case 6:
				BigDecimal codLocal = null; // local de estoque enviado como nulo
				nuTab = ComercialUtils.getNumeroUnicoTabela(null, null, null, null, codLocal, null, tipoTabPreco);
				return BigDecimal.ZERO;

			case 7:
				nuTab = ComercialUtils.getNumeroUnicoTabela(null, null, codVend, codTipNeg, null, null, tipoTabPreco);
				break;

			case 8:
				nuTab = ComercialUtils.getNumeroUnicoTabela(null, codParc, codVend, codTipNeg, null, null, tipoTabPreco);
			break;

			case 9:
				nuTab = ComercialUtils.getNumeroUnicoTabela(codEmp, codParc, null, null, null, null, tipoTabPreco);
			break;

			case 10:	
				return BigDecimal.ZERO;

			default:	
				return BigDecimal.ZERO;
			}

			// A null NUTAB means no table was found; the caller gets null, and calculaPreco then
			// logs it and uses table zero.
			if(nuTab == null) {
				return null;
			}

			// Busca o código da tabela (CODTAB) a partir do número único (NUTAB)
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(" \t TAB.NUTAB, ");
			sql.append(" \t NTA.CODTAB, ");
			sql.append(" \t NTA.NOMETAB ");
			sql.append(" FROM TGFTAB TAB ");
			sql.append(" \t INNER JOIN TGFNTA NTA ON(NTA.CODTAB = TAB.CODTAB)");
			sql.append(" WHERE ");
			sql.append(" \t TAB.NUTAB = ?");

			// The statement comes from the wrapper opened above and is bound by position, with the
			// single placeholder taking nuTab.
			PreparedStatement pstm = jdbcWrapper.getPreparedStatementForSearch(sql.toString());
			pstm.setBigDecimal(1, nuTab);
			ResultSet rs = pstm.executeQuery();

			if(!rs.next()) {
				return null;
			}

			// Column 2 is NTA.CODTAB in the select list. When no TGFTAB row matches the NUTAB,
			// null is returned instead.
			return rs.getBigDecimal(2);
		} finally {
			JapeSession.close(hnd);
			JdbcWrapper.closeSession(jdbcWrapper);
		}
	}

	/**
	 * Gathers the same inputs in the same order as findTabelaPreco, including the model-note
	 * check, but returns the NUTAB without converting it to a CODTAB.
	 */
	public static BigDecimal findNuTab(BigDecimal codParc) throws Exception {
		JapeSession.SessionHandle hnd  = null;
		JdbcWrapper jdbcWrapper = null;
		try {
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();
			BigDecimal tipoTabPrecoBig = (BigDecimal) ParameterUtils.getParameter("os.tipo.tabela.preco");
			BigDecimal nuModeloPedido = PreferenciasSistemaHelper.getModeloNotaPedido();
			DynamicVO modeloPedidoVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuModeloPedido);
			DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", codParc);
			if(modeloPedidoVO == null) { 
				throw new MGEModelException("Por favor informe o modelo de nota no par\u00ef\u00bf\u00bdmetro 'PECMODPED' !");
			}

			Integer tipoTabPreco = BigDecimalUtil.getValueOrZero(tipoTabPrecoBig).intValue();
			BigDecimal codTipNeg = (BigDecimal) modeloPedidoVO.asBigDecimal("CODTIPVENDA");
			BigDecimal codEmp = parceiroVO.asBigDecimal("CODEMPPREF") != null ? (BigDecimal) parceiroVO.asBigDecimal("CODEMPPREF") : (BigDecimal) modeloPedidoVO.asBigDecimal("CODEMP");
			BigDecimal codVend = parceiroVO.asBigDecimalOrZero("CODVEND");
			BigDecimal codReg = (BigDecimal) parceiroVO.asBigDecimal("CODREG");

			BigDecimal codTab = findNuTab(tipoTabPreco, codParc, codEmp, codReg, codVend, codTipNeg);

			return codTab;	

		} finally {
			JapeSession.close(hnd);
			JdbcWrapper.closeSession(jdbcWrapper);
		}
	}	

	/**
	 * Most cases return from inside the switch. Only types 6 and 7 leave it through break and
	 * reach the final lookup by seller and negotiation type. Type 10 and unknown values return
	 * ZERO.
	 */
	private static BigDecimal findNuTab(Integer tipoTabPreco, BigDecimal codParc, BigDecimal codEmp, BigDecimal codReg,
			BigDecimal codVend, BigDecimal codTipNeg) throws Exception {
		JapeSession.SessionHandle hnd  = null;
		JdbcWrapper jdbcWrapper = null;
		try {
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();

			BigDecimal nuTab = BigDecimal.ZERO;
			switch(tipoTabPreco) {
			case 1: 
				nuTab = ComercialUtils.getNumeroUnicoTabela(null, null, codVend, null, null, null, tipoTabPreco);
			return nuTab;

			case 2:
				// Same precedence as in findTabelaPreco: partner first, then region, otherwise an
				// exception.
				if(codParc != null) {
					nuTab = ComercialUtils.getNumeroUnicoTabela(null, codParc, null, null, null, null, 2);
					return nuTab;

				} else if(codReg != null) {
					nuTab = ComercialUtils.getNumeroUnicoTabela(null, codReg, null, null, null, null, 1000);
					return nuTab;

				} else {
					throw new MGEModelException("Por favor entre em contato com a gente para que possamos atualizar seus dados cadastrais! Sua regi\u00ef\u00bf\u00bdo n\u00ef\u00bf\u00bdo foi cadastrada corretamente!");
				}


			case 3: 
				if(codParc != null) {
					nuTab = ComercialUtils.getNumeroUnicoTabela(null, codParc, null, null, null, null, 3);
				}
				// For type 3 without a partner this returns ZERO, the value nuTab was initialised
				// with, not null.
				return nuTab;

			case 4:
				nuTab = ComercialUtils.getNumeroUnicoTabela(null, codParc, null, null, null, null, tipoTabPreco);
			return nuTab;

			case 5:
				nuTab = ComercialUtils.getNumeroUnicoTabela(null, null, null, codTipNeg, null, null, tipoTabPreco);
			return nuTab;

			case 6:
				BigDecimal codLocal = null; // local de estoque enviado como nulo
				nuTab = ComercialUtils.getNumeroUnicoTabela(null, null, null, null, codLocal, null, tipoTabPreco);
				break;

			case 7:
				break;

			case 8:
				nuTab = ComercialUtils.getNumeroUnicoTabela(null, codParc, codVend, codTipNeg, null, null, tipoTabPreco);
			return nuTab;

			case 9:
				nuTab = ComercialUtils.getNumeroUnicoTabela(codEmp, codParc, null, null, null, null, tipoTabPreco);
			return nuTab;

			case 10:	
				return BigDecimal.ZERO;

			default:	
				return BigDecimal.ZERO;
			}

			// Tipos 6 e 7: tabela por vendedor e tipo de negociação
			nuTab = ComercialUtils.getNumeroUnicoTabela(null, null, codVend, codTipNeg, null, null, tipoTabPreco);
			return nuTab;
		} finally {
			JapeSession.close(hnd);
			JdbcWrapper.closeSession(jdbcWrapper);
		}
	}

	/**
	 * A null or zero CODTAB is priced from table zero at the current time, using the given local
	 * and control. Only the null case is logged. Any other CODTAB goes through
	 * calculaPrecoTabelaSimples. Because intValue truncates, a CODTAB of 0.5 also counts as zero
	 * here.
	 */
	public static BigDecimal calculaPreco(BigDecimal codProd, BigDecimal codTab, BigDecimal codLocal, String controle) throws Exception {
		BigDecimal precoTab = BigDecimal.ZERO;

		if(codTab == null || codTab.intValue() == 0) {
			if(codTab == null ) {
				System.out.println("[PEC][PRECO][Não foi encontrado tabela vigente para o cliente - nesse caso o preço será o da tabelo 0]");
			}

			ComercialUtils.PrecoTabela  precoTabela = ComercialUtils.obtemPrecoTabelaZero(codProd, codLocal, TimeUtils.getNow(), controle);		
			precoTab = precoTabela.getValorVenda();			

		} else {
			precoTab = calculaPrecoTabelaSimples(codTab, codProd, codLocal, controle);
		}

		return precoTab;
	}

	/**
	 * Converts the CODTAB into the NUTAB in effect now, then asks obtemPreco3 for the product
	 * price. A null local becomes ZERO and a null control becomes a single space before that call.
	 */
	private static BigDecimal calculaPrecoTabelaSimples(BigDecimal codTab, BigDecimal codProd, BigDecimal codLocal, String controle) throws Exception {

		BigDecimal nuTab = ComercialUtils.getNumeroUnicoTabela(TimeUtils.getNow(), codTab);
		codLocal = (codLocal == null) ? BigDecimal.ZERO : codLocal;
		controle = (controle == null) ? " " : controle;

		if(codTab != null && codTab.intValue() == 0) {
			ComercialUtils.PrecoTabela  precoTabela = ComercialUtils.obtemPrecoTabelaZero(codProd, null, TimeUtils.getNow(), null);		
			return precoTabela.getValorVenda();

		} else { 
			return ComercialUtils.obtemPreco3(nuTab, codProd, codLocal, null, controle);

		}
	}

	/**
	 * Carries the price table, partner, company and dynamic-pricing state used for a price
	 * calculation. The constructor fills missing values immediately, so the object is ready as
	 * soon as it is built.
	 */
	public static class ParamCalculoPreco{
		private BigDecimal codTab;
		private BigDecimal codParc;
		private BigDecimal codEmp;
		private Boolean isPrecoDinamico;
		private CalculoPrecoDinamico calcPrecoDinamico;
		private DynamicVO notaVO;
		/**
		 * isPrecoDinamico is set to false before the build step, so it stays false whenever
		 * dynamic pricing is disabled.
		 */
		public ParamCalculoPreco(BigDecimal codTab, BigDecimal codParc) throws Exception {
			setCodTab(codTab);
			setCodParc(codParc);
			setIsPrecoDinamico(false);
			buildParamCalculoPreco();
		}

		/**
		 * When no CODTAB was supplied, it is resolved from the partner through findTabelaPreco,
		 * and the result may be null or ZERO. Dynamic-pricing fields are set only when
		 * CalculoPrecoDinamico reports it enabled. Since notaVO is set to null first,
		 * isPrecoDinamico then simply equals that flag.
		 */
		private void buildParamCalculoPreco() throws Exception {
			if (codTab == null) {
				codTab = ConsultaTabelaPrecoProdutoHelper.findTabelaPreco(codParc);
			}

			System.out.println("[PEC][CODTAB]" + this.codTab);
			if(CalculoPrecoDinamico.isCalcularPrecoDinamico()) {
				calcPrecoDinamico = new CalculoPrecoDinamico();
				notaVO  = null;
				isPrecoDinamico = CalculoPrecoDinamico.isCalcularPrecoDinamico() && (	notaVO == null || ComercialUtils.ehVenda(notaVO.asString("TIPMOV")));

				// The company is filled only when it was not set and dynamic pricing applies. It
				// is the same partner-preference-then-model rule used by the public lookups.
				if (codEmp == null && isPrecoDinamico) {
					BigDecimal tipoTabPrecoBig = (BigDecimal)ParameterUtils.getParameter("os.tipo.tabela.preco");

					// Type 9 is the type whose table lookup is filtered by company, so only then
					// is the company resolved here.
					if (9 == BigDecimalUtil.getValueOrZero(tipoTabPrecoBig).intValue()) {
						DynamicVO modeloPedidoVO = (DynamicVO)BancoUtils.findEntityVO("CabecalhoNota", PreferenciasSistemaHelper.getModeloNotaPedido());
						DynamicVO parceiroVO = (DynamicVO)BancoUtils.findEntityVO("Parceiro", codParc);
						codEmp = parceiroVO.asBigDecimal("CODEMPPREF") != null ? (BigDecimal)parceiroVO.asBigDecimal("CODEMPPREF") : (BigDecimal)modeloPedidoVO.asBigDecimal("CODEMP");
					}
				}

			}
			
			System.out.println("[PORTALPEC][CODTAB]" + codTab + " [CODPARC]" + this.codParc + " [USAPRECODIN]" + this.isPrecoDinamico);
		}

		public BigDecimal getCodTab() {
			return codTab;
		}
		public void setCodTab(BigDecimal codTab) {
			this.codTab = codTab;
		}
		public BigDecimal getCodParc() {
			return codParc;
		}
		public void setCodParc(BigDecimal codParc) {
			this.codParc = codParc;
		}
		public BigDecimal getCodEmp() {
			return codEmp;
		}
		public void setCodEmp(BigDecimal codEmp) {
			this.codEmp = codEmp;
		}
		public Boolean getIsPrecoDinamico() {
			return isPrecoDinamico;
		}
		public void setIsPrecoDinamico(Boolean isPrecoDinamico) {
			this.isPrecoDinamico = isPrecoDinamico;
		}
		public CalculoPrecoDinamico getCalcPrecoDinamico() {
			return calcPrecoDinamico;
		}
		public void setCalcPrecoDinamico(CalculoPrecoDinamico calcPrecoDinamico) {
			this.calcPrecoDinamico = calcPrecoDinamico;
		}
		public DynamicVO getNotaVO() {
			return notaVO;
		}
		public void setNotaVO(DynamicVO notaVO) {
			this.notaVO = notaVO;
		}

	}

}
