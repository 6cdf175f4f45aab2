/*
 * Runs a SQL file loaded beside this class, filtered by the current user's id. Each result row is
 * turned into a PartnerChange through SkwPartnerChange.
 */
package br.com.meldaria.code.pec.adapter.skw.partnerchange.helper;

import br.com.meldaria.code.pec.adapter.skw.partnerchange.model.SkwPartnerChange;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import io.codetec.pec.domain.entity.partnerchange.PartnerChange;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;

public class SkwPartnerChangeHelper {
	public static ArrayList<PartnerChange> listPartners() {
	    JdbcWrapper jdbc = null; 
	    NativeSql sql = null;
	    ArrayList<PartnerChange> partners = new ArrayList<PartnerChange>();
	    // The user id is read before the try block, so a failure here propagates instead of being
	    // swallowed below.
	    BigDecimal idUser = PecAuth.getCurrent().getIdUser();
	    try {
	        EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
	        jdbc = dwfEntityFacade.getJdbcWrapper();
	        sql = new NativeSql(jdbc);
	        sql.loadSql(SkwPartnerChangeHelper.class, "SkwPartnerChangeHelper_queListPartners.sql");
	        sql.setNamedParameter("CODUSU", idUser);	        
	        ResultSet rs = sql.executeQuery();
	        while (rs.next()) {
	        	SkwPartnerChange partner = new SkwPartnerChange(rs);
	            partners.add(partner.toPartnerChange());
	        }
	    } catch (Exception e) {
	        // Errors are printed and swallowed, and the caller gets the partners collected before
	        // the failure, possibly an empty list.
	        e.printStackTrace();
	    } finally {
	        // The statement is released before the JDBC session is closed, whether or not the
	        // query failed.
	        NativeSql.releaseResources(sql);
	        JdbcWrapper.closeSession(jdbc);
	    }
	    return partners;
	 }
}
