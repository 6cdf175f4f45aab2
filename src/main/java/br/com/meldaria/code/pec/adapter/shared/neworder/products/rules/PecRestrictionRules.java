/*
 * Restriction rule that queries, at construction, the restriction codes (CODRCB) tied to the
 * current user, partner and contact, and keeps them in a list. getCriteria then returns '1 = 1'
 * when the list is empty, which lets every product through. Otherwise it excludes the products
 * that PECRPD links to any of those codes.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.products.rules;

import br.com.meldaria.code.pec.adapter.shared.commons.PecRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecProcess;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Filtro de Criterio responsavel pelas restrições referente ao parceiro ou contato
 * 
 *
 */
public class PecRestrictionRules implements PecRules { 

	private List<BigDecimal> restriction;
	
	public PecRestrictionRules() {
		initListRestriction();
	}
	
	@Override
	public PecProcess getProcess() {
		return PecProcess.CRITERIA;
	}

	@Override
	public PecRuleTypeEnum getType() {
		return PecRuleTypeEnum.RESTRICTION;
	}

	@Override
	public String getCriteria() {
		if (!exist()) {
			return "1 = 1";
		}
		return buildCriteria();
	}

	@Override
	public Object getInformation() {
		return null;
	}
	
	/**
	 * A failure is printed and leaves whatever codes were read before it, possibly none. The
	 * statement, result set and session are released in finally on both paths.
	 */
	private void initListRestriction() {
		
		restriction = new ArrayList<BigDecimal>();
		
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;
		try {

			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();

			sql = new NativeSql(jdbc, PecRestrictionRules.class, "PecRestrictionRules_queListRestriction.sql");
			sql.setNamedParameter("CODUSU", PecAuth.getCurrent().getIdUser());
			sql.setNamedParameter("CODPARC", PecAuth.getCurrent().getIdPartner());
			sql.setNamedParameter("CODCTT", PecAuth.getCurrent().getIdContact());

			rs = sql.executeQuery();

			while (rs.next()) {
				restriction.add(rs.getBigDecimal("CODRCB"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			NativeSql.releaseResources(sql);
			JdbcUtils.closeResultSet(rs);
			JdbcWrapper.closeSession(jdbc);
		}
	}
	
	public Boolean exist() {
		return restriction.size() > 0;
	}
	
	/**
	 * getCriteria calls this only after exist, because an empty list would produce IN (). With
	 * codes 4 and 7 the result is NOT EXISTS ( SELECT 1 FROM PECRPD WHERE CODRCB IN (4,7) AND
	 * CODPROD = TGFPRO.CODPROD ).
	 */
	public String buildCriteria() {
		StringBuilder criteria = new StringBuilder();
		String delim = "";
		criteria.append("NOT EXISTS ( SELECT 1 FROM PECRPD WHERE CODRCB IN (");
		for (BigDecimal idRestriction : restriction) {
			// delim starts empty, so the first code gets no leading comma.
			criteria.append(delim).append(idRestriction);
			delim = ",";	
		}
		criteria.append(") ");
		criteria.append("AND CODPROD = TGFPRO.CODPROD ) ");
		return criteria.toString();
	}
	
}
