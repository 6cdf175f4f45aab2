// Stand-in for the host ERP's JdbcWrapper: the calling thread's JDBC connection to the database.
package br.com.meldaria.jape.dao;

import br.com.meldaria.host.HostDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class JdbcWrapper {

    public void openSession() {
    }

    public static void closeSession(JdbcWrapper jdbc) {
    }

    public Connection getConnection() {
        return HostDatabase.connection();
    }

    public PreparedStatement getPreparedStatement(String sql) throws SQLException {
        return getConnection().prepareStatement(sql);
    }

    public PreparedStatement getPreparedStatementForSearch(String sql) throws SQLException {
        return getPreparedStatement(sql);
    }

    /** A value as JDBC takes it: text for char[], a timestamp for a date. */
    public static Object toJdbc(Object value) {
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        if (value instanceof java.util.Date && !(value instanceof Timestamp) && !(value instanceof java.sql.Date)) {
            return new Timestamp(((java.util.Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "S" : "N";
        }
        return value;
    }
}
