/*
 * Reads portal appearance settings with native SQL. findLayout picks between a company-specific
 * active PECLAY row and the active row with no company, and falls back to SkwLayout's default on a
 * miss or an error. listMenus reads the extra menu entries from PECCTL. Each query opens its own
 * JDBC wrapper and releases the statement and session in finally.
 */
package br.com.meldaria.code.pec.adapter.skw.layout.helper;

import br.com.meldaria.code.pec.adapter.skw.layout.model.SkwIconType;
import br.com.meldaria.code.pec.adapter.skw.layout.model.SkwLayout;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import io.codetec.pec.domain.entity.layout.Menu;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LayoutHelper {

	/**
	 * A company id that is given and non-zero uses only the company query. A company with no
	 * active row gets the default layout, not the company-less one.
	 */
	public static SkwLayout findLayout(BigDecimal companyId) {
		try {
			if (layoutByCompany(companyId))
				return findLayoutByCompany(companyId);

			return findLayout();
		} catch (Exception e) {
			e.printStackTrace();
			return SkwLayout.defaulLayout();
		}
	}

	private static boolean layoutByCompany(BigDecimal companyId) {
		// compareTo is used so that zero at any scale, such as 0.00, counts as no company.
		return companyId != null && BigDecimal.ZERO.compareTo(companyId) != 0;
	}

	/**
	 * Takes rows whose ATIVO is 'S' or null and that are shown in the list or the form, in ORDEM
	 * order. On an error, the menus read so far are returned.
	 */
	public static List<Menu> listMenus() {
		List<Menu> menus = new ArrayList<Menu>();
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql(
					"SELECT * FROM PECCTL WHERE nullValue(ATIVO,'S') = 'S' AND (nullValue(EXBLISTA,'N') = 'S' OR nullValue(EXBFORM,'N') = 'S') ORDER BY ORDEM ASC");
			ResultSet rs = sql.executeQuery();
			while (rs.next())
				menus.add(Menu.builder(rs.getBigDecimal("CODCFG"), rs.getString("NOME"))
						.setShowList(rs.getString("EXBLISTA") != null && "S".equals(rs.getString("EXBLISTA")))
						.setShowForm(rs.getString("EXBFORM") != null && "S".equals(rs.getString("EXBFORM")))
						.setIcon(SkwIconType.getTypeById(rs.getString("ICONE"))).build());
		} catch (Exception e) {
			e.printStackTrace();
			return menus;
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		return menus;
	}

	/**
	 * Only the first active row without a company is used, and the default layout is returned when
	 * there is none.
	 */
	private static SkwLayout findLayout() throws SQLException, Exception {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT * FROM PECLAY WHERE ATIVO = 'S' AND CODEMP IS NULL");
			ResultSet rs = sql.executeQuery();
			if (rs.next())
				return new SkwLayout(rs);

			return SkwLayout.defaulLayout();
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
	}

	/**
	 * If several active rows share the company, the first one returned wins.
	 */
	private static SkwLayout findLayoutByCompany(BigDecimal companyId) throws SQLException, Exception {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT * FROM PECLAY WHERE ATIVO = 'S' AND CODEMP = :CODEMP");
			sql.setNamedParameter("CODEMP", companyId);
			ResultSet rs = sql.executeQuery();
			if (rs.next())
				return new SkwLayout(rs);

			return SkwLayout.defaulLayout();
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
	}
}
