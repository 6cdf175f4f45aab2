/*
 * Reads per-company portal settings: the operation type code kept in PECCPE, and the full
 * PecConfiguracaoEmpresa record for a company code.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import com.meldaria.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;

public class ConfiguracaoEmpresaHelper {
	public static BigDecimal buscaTop(BigDecimal codEmp) throws Exception {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;
		try {	
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT CODTIPOPER FROM PECCPE WHERE CODEMP = :CODEMP");
			sql.setNamedParameter("CODEMP", codEmp);
			rs = sql.executeQuery();
			// No row for the company gives null. With several rows, the first row the database
			// returns is used.
			if(!rs.next()) {
				return null;
			}
			return rs.getBigDecimal("CODTIPOPER");			
		} finally {  
			NativeSql.releaseResources(sql);
			JdbcUtils.closeResultSet(rs);
			JdbcWrapper.closeSession(jdbc);	   
		}  
	}
	
	public static DynamicVO buscaConfiguracao(BigDecimal codEmp) {
		JdbcWrapper jdbc = null;
		try {	
			// Any exception while loading is swallowed, and the method returns null.
			DynamicVO configuracaoEmpresaVO = (DynamicVO) BancoUtils.findEntityVO("PecConfiguracaoEmpresa", codEmp);			
			return configuracaoEmpresaVO;
		} catch (Exception e) {}
		finally {  
			JdbcWrapper.closeSession(jdbc);	   
		}  
		return null;
	}
}
