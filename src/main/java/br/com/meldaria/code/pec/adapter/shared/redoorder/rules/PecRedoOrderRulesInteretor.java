/*
 * Supplies a fixed sequence of four rule objects for one order, plus static helpers that choose
 * which company to use. The rules are built lazily on the first hasNext or getByType call, in the
 * order use, price, stock, restriction. The price and stock rules get the company id and the
 * restriction rule gets the order id passed to the constructor. getNext and hasNext walk that list
 * with a cursor that reset rewinds. getSort returns an SQL ordering fragment that puts the current
 * partner's flagged products first, and findCompany resolves a company from filters, the partner's
 * preference or the note template.
 */
package br.com.meldaria.code.pec.adapter.shared.redoorder.rules;

import br.com.meldaria.code.pec.adapter.shared.commons.PecInterator;
import br.com.meldaria.code.pec.adapter.shared.commons.PecRules;
import br.com.meldaria.code.pec.adapter.shared.editorder.rules.PecOrderRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecRequiredFilters;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.rules.PecPriceRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.rules.PecStockRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.rules.PecUseRules;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.BigDecimalUtil;

import io.codetec.pec.domain.entity.search.SearchField;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class PecRedoOrderRulesInteretor implements PecInterator{

	/**
	 * Index of the next rule getNext returns; only reset moves it back.
	 */
	private int currentPosition = 0;
	private List<PecRules> rules = new ArrayList<PecRules>();
	private BigDecimal idCompany;
	private BigDecimal idOrder;
	private List<SearchField> requiredFilter;
	
	public PecRedoOrderRulesInteretor(BigDecimal idCompany, BigDecimal idOrder) {
		this.idCompany = idCompany;
		this.idOrder = idOrder;
	}
	
	/**
	 * Builds the rules on first use, so callers need no separate init call.
	 */
	@Override
	public boolean hasNext() {
		lazyLoad();
		return currentPosition < rules.size();
	}
	
	@Override
	public void reset() {
		currentPosition = 0;
	}
	
	/**
	 * Returns null once the cursor has passed the last of the four rules; call reset to walk them
	 * again without rebuilding them.
	 */
	@Override
	public PecRules getNext() {
		if(!hasNext()) return null;
		
		PecRules rule = rules.get(currentPosition);
		currentPosition ++;
		
		return rule;
	}
	
	private void lazyLoad() {
		// Fills the rule list only while it is empty, so repeated calls never add duplicates.
		if(rules.size() == 0) initRules();
	}
	
	/**
	 * The add order fixes each rule's index, which getByType relies on: 0 use, 1 price, 2 stock, 3
	 * restriction.
	 */
	private void initRules() {
		addUsePec();
		addPrice();
		addStock();
		addRestriction();
	}
	
	private void addUsePec() {
		rules.add(new PecUseRules());
	}
	
	private void addPrice() {
		rules.add(new PecPriceRules(idCompany));
	}
	
	private void addStock() {
		rules.add(new PecStockRules(idCompany));
	}
	
	private void addRestriction() {
		rules.add(new PecOrderRules(idOrder));
	}

	/**
	 * Finds a rule by its fixed index rather than by inspecting the rule, so reordering initRules
	 * would make each case return the wrong rule. It does not move the cursor.
	 */
	@Override
	public PecRules getByType(PecRuleTypeEnum type) {
		if(rules.size() == 0) initRules();
		
		switch (type) {
		case PEC:
			return rules.get(0);
		case PRICE:
			return rules.get(1);
		case STOCK:
			return rules.get(2);
		case RESTRICTION:
			return rules.get(3);
		default:
			return null;
		}
	}
	
	/**
	 * Builds an ORDER BY fragment whose subquery yields 1 for products flagged in PECPFV for the
	 * current partner and contact, and NULL otherwise. Oracle sorts NULLs last in ascending order,
	 * so the plain form puts flagged products first. SQL Server treats NULL as lowest, so it needs
	 * DESC to get the same result. Both forms then sort by DESCRPROD, and the method returns null
	 * if the database type can't be determined.
	 */
	@Override
	public String getSort() {
		String oracle = 
				"(SELECT 1 FROM PECPFV "
				+ "WHERE CODPROD =  TGFPRO.CODPROD "
				+ "AND FLAGPFV = 'S' "
				+ "AND CODPARC = "+PecAuth.getCurrent().getIdPartner()+" "
				+ "AND CODCTT = "+PecAuth.getCurrent().getIdContact()+"), DESCRPROD ASC";
		String sqlServer = 
				"(SELECT 1 FROM PECPFV "
				+ "WHERE CODPROD =  TGFPRO.CODPROD "
				+ "AND FLAGPFV = 'S' "
				+ "AND CODPARC = "+PecAuth.getCurrent().getIdPartner()+" "
				+ "AND CODCTT = "+PecAuth.getCurrent().getIdContact()+") DESC, DESCRPROD ASC";
		try {
			String ordenacaoFavoritos = InspetorUtils.isOracleDb() ? oracle : sqlServer;
			return ordenacaoFavoritos;
		} catch (MGEModelException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resolves the company in three steps. A non-null, non-zero CODEMP in params wins. Otherwise
	 * the partner's CODEMPPREF is used, and only if that is null, the CODEMP of the note template
	 * from system preferences. For example, params with CODEMP 0 and a partner with CODEMPPREF 3
	 * give 3. If the template step fails, including when no template is configured, null is
	 * returned.
	 */
	public static BigDecimal findCompany(BigDecimal idPartner,
			List<SearchField> params) {
		if (hasParam(params)) {
			BigDecimal filterCompany = extractCompany(params);
			if (!BigDecimalUtil.isNullOrZero(filterCompany)) {
				return filterCompany;
			}
		}
		BigDecimal preferredCompany = findPreferredCompany(idPartner);
		if (preferredCompany == null) {
			try {
				BigDecimal noteTemplate = PreferenciasSistemaHelper
						.getModeloNotaPedido();
				return findNoteTemplateCompany(noteTemplate);
			} catch (Exception e) {
				e.printStackTrace();
				return preferredCompany;
			}
		}
		return preferredCompany;
	}

	private static boolean hasParam(List<SearchField> params) {
		return (params != null && !params.isEmpty());
	}

	private static BigDecimal extractCompany(List<SearchField> params) {
		return PecRequiredFilters.getValueAsBigDecimal("CODEMP", params);
	}

	/**
	 * Returns null when the partner has no row, when CODEMPPREF is NULL, or on any error. The
	 * statement and JDBC session are released in the finally block either way.
	 */
	private static BigDecimal findPreferredCompany(BigDecimal idPartner) {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);

			sql.appendSql("SELECT CODEMPPREF FROM TGFPAR WHERE CODPARC = :CODPARC");

			sql.setNamedParameter("CODPARC", idPartner);

			ResultSet rs = sql.executeQuery();
			if (!rs.next()) {
				return null;
			}
			return rs.getBigDecimal("CODEMPPREF");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
	}

	/**
	 * Rejects a null or zero template id with an exception, which findCompany catches. A found
	 * note with no CODEMP gives zero rather than null.
	 */
	private static BigDecimal findNoteTemplateCompany(BigDecimal idNoteTemplate)
			throws Exception {
		if (BigDecimalUtil.isNullOrZero(idNoteTemplate)) {
			throw new MGEModelException("Modelo de nota não informado!");
		}

		DynamicVO noteTemplate = findNote(idNoteTemplate);
		return noteTemplate.asBigDecimalOrZero("CODEMP");
	}

	private static DynamicVO findNote(BigDecimal idNoteTemplate)
			throws Exception {
		// Looks up the CabecalhoNota row whose NUNOTA equals the template id.
		DynamicVO noteVO = JapeFactory.dao("CabecalhoNota").findOne(
				"this.NUNOTA = (?)", new Object[] { idNoteTemplate });
		return noteVO;
	}

	public List<SearchField> getRequiredFilter() {
		return requiredFilter;
	}

	public void setRequiredFilter(List<SearchField> requiredFilter) {
		this.requiredFilter = requiredFilter;
	}

}
