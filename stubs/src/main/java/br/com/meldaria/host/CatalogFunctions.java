// Stand-in for the host ERP's database function BUSCAR_SNK_PRECO3(codparc, codprod, date, nutab): the
// product's price (VLRVENDA) in the price table version NUTAB, zero when it has none. Registered in the
// database by host-schema.sql (CREATE ALIAS).
package br.com.meldaria.host;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class CatalogFunctions {

    public static BigDecimal buscarSnkPreco3(Connection con, BigDecimal codParc, BigDecimal codProd, Timestamp date, BigDecimal nuTab)
            throws SQLException {
        if (nuTab == null || codProd == null) {
            return BigDecimal.ZERO;
        }
        try (PreparedStatement st = con.prepareStatement(
                "SELECT VLRVENDA FROM TGFEXC WHERE NUTAB = ? AND CODPROD = ? ORDER BY NVL(CODLOCAL, 0), NVL(CONTROLE, ' ')")) {
            st.setBigDecimal(1, nuTab);
            st.setBigDecimal(2, codProd);
            try (ResultSet rs = st.executeQuery()) {
                BigDecimal price = rs.next() ? rs.getBigDecimal(1) : null;
                return price == null ? BigDecimal.ZERO : price;
            }
        }
    }
}
