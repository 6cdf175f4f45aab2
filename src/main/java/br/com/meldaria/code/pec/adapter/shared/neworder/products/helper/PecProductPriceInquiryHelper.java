/*
 * Prices a product for a partner's order. The constructor resolves a price table code once, from
 * the system parameter that chooses how tables are selected and from the invoice template and
 * partner records. search then prices each product against that code inside its own session. A
 * zero or null code sends pricing to base table zero instead. nuTab keeps the table number found
 * during resolution, for getNuTab. getDescription labels each selection type, including 1000,
 * which the partner-region case passes when no partner is given.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.products.helper;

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

public class PecProductPriceInquiryHelper {

	private BigDecimal partnerId;
	private BigDecimal idCompany;
	private BigDecimal idInvoiceTemplate;
	private BigDecimal tabId;
	/**
	 * Set only once a selection case yields a non-null number. Types 6 and 10, unknown types and
	 * the type-2 error return or throw earlier and leave it null.
	 */
	private BigDecimal nuTab;
	private Exception lookupError;
	
    public PecProductPriceInquiryHelper(BigDecimal partnerId, BigDecimal idCompany, BigDecimal idInvoiceTemplate) {
    	this.partnerId = partnerId;
		this.idCompany = idCompany;
		this.idInvoiceTemplate = idInvoiceTemplate;
		try {
			// A lookup failure is kept and raised by search rather than pricing from the
			// base table.
			this.tabId = findTablePrice();
		} catch (Exception e) {
			this.tabId = BigDecimal.ZERO;
			this.lookupError = e;
		}
    }

    public BigDecimal search(BigDecimal prodId, BigDecimal locationId, String control) throws Exception {
        // Rethrows the constructor's failure before any session is opened, so every call on a
        // helper whose lookup failed throws that same exception.
        if (lookupError != null) throw lookupError;
        JapeSession.SessionHandle hnd = null;
        BigDecimal tabPrice = BigDecimal.ZERO;
        try {
            hnd = JapeSession.open();
            tabPrice = calculatePrice(prodId, tabId, locationId, control);
        } finally {
            JapeSession.close(hnd);
        }
        return tabPrice;
	
    }
    
    private BigDecimal calculatePrice(BigDecimal prodId, BigDecimal tabId, BigDecimal locationId, String control) throws Exception {
        BigDecimal tabPrice = BigDecimal.ZERO;
		// intValue truncates, so a code such as 0.5 counts as zero. Both zero and null route to
		// table zero, but only null is logged.
		if (tabId != null && tabId.intValue()!=0 ){
			tabPrice = calculatesSimpleTablePrice(tabId, prodId, locationId, control);
		}
		else {
            if (tabId == null) System.out.println("[PEC][PRECO][Não foi encontrado tabela vigente para o cliente - nesse caso o preço será o da tabelo 0]");
			ComercialUtils.PrecoTabela precoTabela = ComercialUtils.obtemPrecoTabelaZero(prodId, locationId, TimeUtils.getNow(), control);
			tabPrice = precoTabela.getValorVenda();
		}
		return tabPrice;
    }
	
	/**
	 * Reads the partner before checking the template; a missing template raises an exception
	 * asking for it, which the constructor stores in lookupError. When no company was given, the
	 * partner's preferred company is used, then the template's company.
	 */
	private BigDecimal findTablePrice() throws Exception {

		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbcWrapper = null;
		
		try {
	        EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
	        jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();
			BigDecimal typeTabPriceBig = (BigDecimal) ParameterUtils.getParameter("os.tipo.tabela.preco");
			BigDecimal idInvoiceTemplate = this.idInvoiceTemplate;
			

			DynamicVO orderTemplateVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", idInvoiceTemplate);

			DynamicVO partnerVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", partnerId);
			
			if (orderTemplateVO == null) throw new MGEModelException("Por favor informe o modelo de nota!");

			// A missing parameter reads as zero, which no case handles, so the default branch
			// returns zero and every product is priced from table zero.
			Integer typeTabPrice = (Integer) BigDecimalUtil.getValueOrZero(typeTabPriceBig).intValue();
			BigDecimal negTypeId = orderTemplateVO.asBigDecimal("CODTIPVENDA");

			BigDecimal idCompany = null;
			if (this.idCompany == null) {
				idCompany = partnerVO.asBigDecimal("CODEMPPREF") != null ? partnerVO.asBigDecimal("CODEMPPREF") : orderTemplateVO.asBigDecimal("CODEMP");
			} else {
				idCompany = this.idCompany;
			}
			
			BigDecimal saleId = partnerVO.asBigDecimalOrZero("CODVEND");
			
			BigDecimal codReg = (BigDecimal) partnerVO.asBigDecimal("CODREG");
			return findTablePrice(typeTabPrice, partnerId, idCompany, codReg, saleId, negTypeId); 
		} finally {
			JapeSession.close(hnd);
			JdbcWrapper.closeSession(jdbcWrapper);
		}

	}
	
	private BigDecimal findTablePrice(Integer typeTabPrice, BigDecimal partnerId, BigDecimal idCompany, BigDecimal codReg, BigDecimal saleId, BigDecimal negTypeId) throws Exception {

		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbcWrapper = null;
		
		try {
	        EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
	        jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();
			BigDecimal nuTab = BigDecimal.ZERO;

			// Each case passes only the keys its selection type needs to the table-number lookup,
			// with the type as the last argument; cases 2 and 3 pass fixed type numbers instead.
			switch (typeTabPrice) {
			
				case 1:
					
					//Regiao do venddor
					nuTab = ComercialUtils.getNumeroUnicoTabela(null,null, saleId, null,null, null, typeTabPrice);
					break;
				
				case 2:
					
					//Regiao do parceiro
					if (partnerId != null) {
						// With a partner, type 2 is used with the partner id. Without one, the
						// partner's region code goes in under type 1000, and a missing region code
						// raises an error asking for the registration data to be updated.
						nuTab = ComercialUtils.getNumeroUnicoTabela(null,partnerId, null, null,null, null, 2);
					} else if (codReg == null) {
						throw new MGEModelException("Por favor entre em contato com a gente para que possamos atualizar seus dados cadastrais! Sua região não foi cadastrada corretamente!");
					}else {
						nuTab = ComercialUtils.getNumeroUnicoTabela(null,codReg, null, null,null, null, 1000);
					}
					break;
					
				case 3:
					
					//Perfil de Parceiro TGFPRF PRF 
					if (partnerId != null) {
						nuTab = ComercialUtils.getNumeroUnicoTabela(null,partnerId, null, null,null, null, 3);
					}
					
					break;
					
				case 4:
					
					// parceiro
					nuTab = ComercialUtils.getNumeroUnicoTabela(null,partnerId, null, null,null, null, typeTabPrice);
					
					break;
				
				case 5:
					
					//Negociacao
					nuTab = ComercialUtils.getNumeroUnicoTabela(null,null, null, negTypeId,null, null, typeTabPrice);
					
					break;

				case 6:
					
					//Local
					BigDecimal codLocal = null;
					nuTab = ComercialUtils.getNumeroUnicoTabela(null,null, null, null,codLocal, null, typeTabPrice);
					
					return BigDecimal.ZERO;
					
				case 7:
					
					//Tipo de negociação e vendedor
					nuTab = ComercialUtils.getNumeroUnicoTabela(null,null, saleId, negTypeId,null, null, typeTabPrice);
					break;
					
				case 8:
					
					//Parceiro, tipo de negociação e vendedor
					nuTab = ComercialUtils.getNumeroUnicoTabela(null,partnerId, saleId, negTypeId,null, null, typeTabPrice);
					break;
					
				case 9:
					
					//Parceiro e empresa
					nuTab = ComercialUtils.getNumeroUnicoTabela(idCompany,partnerId, null, null,null, null, typeTabPrice);
					break;
					
				// Type 10 and unknown types resolve no table and return zero, so pricing falls to
				// table zero.
				case 10:
					
					return BigDecimal.ZERO;

				default:
					return BigDecimal.ZERO;

			}

			// A null number is returned as a null code, which calculatePrice handles like zero but
			// also logs.
			if (nuTab == null) return null;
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

			PreparedStatement pstm = jdbcWrapper.getPreparedStatementForSearch(sql.toString());
			pstm.setBigDecimal(1, nuTab);
			ResultSet rs = pstm.executeQuery();

			if (rs.next()) {
				// Column 2 is NTA.CODTAB, the table code rather than the NUTAB searched for.
				// calculatesSimpleTablePrice later turns that code back into the table number in
				// force at pricing time.
				return rs.getBigDecimal(2);//priceTab
			}

		} finally {
			JapeSession.close(hnd);
			JdbcWrapper.closeSession(jdbcWrapper);
		}
		// A table number with no matching row also yields null.
		return null;
	}
	
	private BigDecimal calculatesSimpleTablePrice(BigDecimal tabId, BigDecimal prodId, BigDecimal locationId,
			String control) throws Exception {
		// Resolves the table number in force now for the code. A null location then becomes zero
		// and a null control a single space before the price lookup.
		BigDecimal nuTab = ComercialUtils.getNumeroUnicoTabela(TimeUtils.getNow(), tabId);
		locationId = locationId == null ? BigDecimal.ZERO : locationId;
		control = control == null ? " " : control;

		if (tabId != null && tabId.intValue() == 0) {
			ComercialUtils.PrecoTabela tablePrice = ComercialUtils.obtemPrecoTabelaZero(prodId, null, TimeUtils.getNow(), null);
			return tablePrice.getValorVenda();
		} else {
			return ComercialUtils.obtemPreco3(nuTab, prodId, locationId, null, control);
		}

	}
	
	public BigDecimal getNuTab() {
		return nuTab;
	}

	/**
	 * Labels for the selection types; any other value, e.g. 11, gives "Desconhecido".
	 */
	public static String getDescription(int type) {
		switch (type) {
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
		}
		return "Desconhecido";
	}

}
