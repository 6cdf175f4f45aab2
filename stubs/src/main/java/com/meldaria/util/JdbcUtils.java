// Stand-in for the host ERP's JdbcUtils: closes a JDBC ResultSet quietly.
package com.meldaria.util;

import java.sql.ResultSet;
import java.sql.SQLException;

public class JdbcUtils {

    /** Closes the result set; null is ignored and a failure to close is swallowed. */
    public static void closeResultSet(ResultSet rs) {
        if (rs == null) {
            return;
        }
        try {
            rs.close();
        } catch (SQLException e) {
            // Nothing to do: the result set is being discarded.
        }
    }
}
