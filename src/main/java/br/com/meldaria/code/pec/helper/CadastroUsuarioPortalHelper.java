/*
 * Holds lookups for portal user registration. Each query method opens a JDBC wrapper from the DWF
 * facade, runs one native query against PECUSU (joined to contacts, partners and companies as
 * needed), reads only the first row, and releases the statement and session in finally.
 * validarEmail only checks the address format and touches no database.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CadastroUsuarioPortalHelper {

	/**
	 * Returns true when any PECUSU row has exactly the trimmed address. A null email throws before
	 * the query runs.
	 */
	public static Boolean verificaEmail(String email) throws Exception {

		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);

			sql.appendSql("SELECT EMAIL FROM PECUSU WHERE EMAIL = :EMAIL");

			sql.setNamedParameter("EMAIL", email.trim());

			final ResultSet rs = sql.executeQuery();
			if (rs.next()) {
				return true;
			}
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		return false;
	}
	
	/**
	 * Returns the e-mail of the first user linked to the partner contact pair, or null when no
	 * link exists.
	 */
	public static String buscaEmailUsuarioVinculado(BigDecimal codparc, BigDecimal codCtt) throws Exception {

		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		String email = null;
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);

			sql.appendSql("SELECT EMAIL FROM PECUSU USU INNER JOIN PECCTT CTT ON USU.CODUSU = CTT.CODUSU WHERE CTT.CODPARC = :CODPARC AND CTT.CODCTT = :CODCTT");

			sql.setNamedParameter("CODPARC", codparc);
			sql.setNamedParameter("CODCTT", codCtt);

			final ResultSet rs = sql.executeQuery();
			if (rs.next()) {
				return rs.getString("EMAIL");
			}
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		return email;
	}
	
	/**
	 * Returns BigDecimal.ZERO when nothing matches. The query text only uses CODPARC, so the
	 * company found depends on the partner alone, and if several match, the first row returned
	 * wins.
	 */
	public static BigDecimal findCodEmp(BigDecimal codparc, BigDecimal codCtt) throws Exception {

		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		BigDecimal cod = BigDecimal.ZERO;
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);

			sql.appendSql("SELECT EMP.CODEMP FROM PECUSU USU INNER JOIN PECCTT CTT ON USU.CODUSU = CTT.CODUSU "
			+ "INNER JOIN TGFPAR PAR ON CTT.CODPARC = PAR.CODPARC "
			+ "INNER JOIN TSIEMP EMP ON PAR.CODPARC = EMP.CODPARC "
			+ "WHERE PAR.CODPARC = :CODPARC ");

			sql.setNamedParameter("CODPARC", codparc);
			sql.setNamedParameter("CODCTT", codCtt);

			final ResultSet rs = sql.executeQuery();
			if (rs.next()) {
				return cod = rs.getBigDecimal("CODEMP");
			}
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		return cod;
	}
	
	/**
	 * Null or empty input returns false without compiling the pattern.
	 */
	public static boolean validarEmail(String email) {
		boolean isEmailIdValid = false;
		if (email != null && email.length() > 0) {
			String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
			Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(email);
			if (matcher.matches()) {
				isEmailIdValid = true;
			}
		}
		return isEmailIdValid;
	}

	
}
