package br.com.meldaria.code.pec.helper;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;

/**
 * Budget settings kept in the new-order configuration (PecConfiguracaoNovoPedido, table PECNPD).
 */
public class ConfiguracaoOrcamentoHelper {

    /**
     * Only configuration record 1 is read; other PECNPD rows are ignored.
     */
    private static final BigDecimal CODIGO_CONFIGURACAO = BigDecimal.ONE;

    /**
     * True only when the new-order configuration 1 names a budget report (NURFEORC not null);
     * false when that row is absent. The budget screens then offer the report.
     */
    public static Boolean temRelatorio() throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ResultSet rs = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT NURFEORC FROM PECNPD WHERE CODNPD = :CODNPD");
            sql.setNamedParameter("CODNPD", CODIGO_CONFIGURACAO);
            rs = sql.executeQuery();

            if (rs.next()) {
                return rs.getBigDecimal("NURFEORC") != null;
            }
            return false;
        } finally {
            // Closed in reverse order of opening, from finally, so these calls still run when the
            // query throws and the session is released.
            JdbcUtils.closeResultSet(rs);
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }
}
