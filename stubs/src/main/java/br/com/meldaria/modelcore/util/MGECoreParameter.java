// Stand-in for the host ERP's MGECoreParameter: a host parameter read from the parameter table TSIPAR by
// its key (CHAVE), the system-wide row (CODUSU 0 or empty); the value is the first filled of LOGICO
// (S/N, as a Boolean), INTEIRO, NUMDEC (numbers), TEXTO and DATA; no row gives null.
package br.com.meldaria.modelcore.util;

import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashSet;
import java.util.Set;

public class MGECoreParameter {
    private static final String[] VALUE_COLUMNS = { "LOGICO", "INTEIRO", "NUMDEC", "TEXTO", "DATA" };

    public static Object getParameter(String key) throws Exception {
        JdbcWrapper jdbc = new JdbcWrapper();
        NativeSql sql = new NativeSql(jdbc);
        try {
            sql.appendSql("SELECT * FROM TSIPAR WHERE CHAVE = :CHAVE AND NVL(CODUSU, 0) = 0");
            sql.setNamedParameter("CHAVE", key);
            try (ResultSet rs = sql.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                ResultSetMetaData md = rs.getMetaData();
                Set<String> columns = new HashSet<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    columns.add(md.getColumnLabel(i).toUpperCase());
                }
                for (String column : VALUE_COLUMNS) {
                    if (!columns.contains(column)) {
                        continue;
                    }
                    Object value = rs.getObject(column);
                    if (value == null) {
                        continue;
                    }
                    if ("LOGICO".equals(column)) {
                        return "S".equalsIgnoreCase(value.toString().trim());
                    }
                    if ("INTEIRO".equals(column) || "NUMDEC".equals(column)) {
                        return rs.getBigDecimal(column);
                    }
                    if ("DATA".equals(column)) {
                        return rs.getTimestamp(column);
                    }
                    return rs.getString(column);
                }
                return null;
            }
        } finally {
            NativeSql.releaseResources(sql);
        }
    }

    /** The module only groups the keys; the value is read by key. */
    public static Object getParameter(String module, String key) throws Exception {
        return getParameter(key);
    }

    /** True when the parameter holds S (or a true value); false when it is missing. */
    public static boolean getParameterAsBoolean(String key) throws Exception {
        Object value = getParameter(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && "S".equalsIgnoreCase(value.toString().trim());
    }
}
