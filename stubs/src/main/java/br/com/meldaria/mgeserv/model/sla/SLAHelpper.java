// Stand-in for the host ERP's SLAHelpper, the plain SLA engine: an item of a service order takes the SLA
// rule (TCSSLA: NUSLA, CODSERV, PRAZO in hours) of its service; an item under SLA is due (DHPREVISTA) the
// rule's hours after the order was called (TCSOSE.DHCHAMADA); the order is due when its last item is.
package br.com.meldaria.mgeserv.model.sla;

import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;

public class SLAHelpper {

    /** Gives the item the SLA rule of its service (the lowest NUSLA), if the service has one. */
    public static void combinaRegraSLA(BigDecimal numOS, BigDecimal numItem) throws Exception {
        BigDecimal nuSla = null;
        NativeSql query = new NativeSql(new JdbcWrapper());
        try {
            query.appendSql("SELECT SLA.NUSLA FROM TCSSLA SLA INNER JOIN TCSITE ITE ON ITE.CODSERV = SLA.CODSERV");
            query.appendSql(" WHERE ITE.NUMOS = :NUMOS AND ITE.NUMITEM = :NUMITEM ORDER BY SLA.NUSLA");
            query.setNamedParameter("NUMOS", numOS);
            query.setNamedParameter("NUMITEM", numItem);
            try (ResultSet rs = query.executeQuery()) {
                if (rs.next()) {
                    nuSla = rs.getBigDecimal(1);
                }
            }
        } finally {
            NativeSql.releaseResources(query);
        }
        if (nuSla == null) {
            return;
        }
        NativeSql update = new NativeSql(new JdbcWrapper());
        try {
            update.appendSql("UPDATE TCSITE SET NUSLA = :NUSLA WHERE NUMOS = :NUMOS AND NUMITEM = :NUMITEM");
            update.setNamedParameter("NUSLA", nuSla);
            update.setNamedParameter("NUMOS", numOS);
            update.setNamedParameter("NUMITEM", numItem);
            update.executeUpdate();
        } finally {
            NativeSql.releaseResources(update);
        }
    }

    /** Each item under SLA is due its rule's hours (PRAZO) after the order's call (DHCHAMADA). */
    public static void atualizaDataLimiteTempoSlaOSeItem(BigDecimal numOS) throws Exception {
        NativeSql query = new NativeSql(new JdbcWrapper());
        try {
            query.appendSql("SELECT ITE.NUMITEM, OSE.DHCHAMADA, SLA.PRAZO FROM TCSITE ITE");
            query.appendSql(" INNER JOIN TCSOSE OSE ON OSE.NUMOS = ITE.NUMOS");
            query.appendSql(" INNER JOIN TCSSLA SLA ON SLA.NUSLA = ITE.NUSLA");
            query.appendSql(" WHERE ITE.NUMOS = :NUMOS");
            query.setNamedParameter("NUMOS", numOS);
            try (ResultSet rs = query.executeQuery()) {
                while (rs.next()) {
                    Timestamp chamada = rs.getTimestamp(2);
                    BigDecimal prazo = rs.getBigDecimal(3);
                    if (chamada == null || prazo == null) {
                        continue;
                    }
                    Timestamp limite = new Timestamp(chamada.getTime() + prazo.multiply(BigDecimal.valueOf(3_600_000L)).longValue());
                    NativeSql update = new NativeSql(new JdbcWrapper());
                    try {
                        update.appendSql("UPDATE TCSITE SET DHPREVISTA = :DHPREVISTA WHERE NUMOS = :NUMOS AND NUMITEM = :NUMITEM");
                        update.setNamedParameter("DHPREVISTA", limite);
                        update.setNamedParameter("NUMOS", numOS);
                        update.setNamedParameter("NUMITEM", rs.getBigDecimal(1));
                        update.executeUpdate();
                    } finally {
                        NativeSql.releaseResources(update);
                    }
                }
            }
        } finally {
            NativeSql.releaseResources(query);
        }
    }

    /** The order's DHPREVISTA becomes its items' latest DHPREVISTA. */
    public static void setDataPrevistaCabOs(BigDecimal numOS) throws Exception {
        NativeSql update = new NativeSql(new JdbcWrapper());
        try {
            update.appendSql("UPDATE TCSOSE SET DHPREVISTA = (SELECT MAX(DHPREVISTA) FROM TCSITE WHERE TCSITE.NUMOS = TCSOSE.NUMOS)");
            update.appendSql(" WHERE NUMOS = :NUMOS");
            update.setNamedParameter("NUMOS", numOS);
            update.executeUpdate();
        } finally {
            NativeSql.releaseResources(update);
        }
    }
}
