// Stand-in for the host ERP's SLAUtil: a service order is under SLA when one of its items (TCSITE) has
// been given an SLA rule (NUSLA).
package br.com.meldaria.mgeserv.model.sla;

import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;

import java.math.BigDecimal;
import java.sql.ResultSet;

public class SLAUtil {

    public static boolean ehOsDeSLA(BigDecimal numOS) throws Exception {
        NativeSql sql = new NativeSql(new JdbcWrapper());
        try {
            sql.appendSql("SELECT 1 FROM TCSITE WHERE NUMOS = :NUMOS AND NUSLA IS NOT NULL");
            sql.setNamedParameter("NUMOS", numOS);
            try (ResultSet rs = sql.executeQuery()) {
                return rs.next();
            }
        } finally {
            NativeSql.releaseResources(sql);
        }
    }
}
