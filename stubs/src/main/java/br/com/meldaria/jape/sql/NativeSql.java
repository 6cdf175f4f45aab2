// Stand-in for the host ERP's NativeSql: SQL text built with appendSql or read from a .sql file in a
// class's package, named parameters (:NAME) and positional ones (?), run over JDBC; the host's SQL
// function nullValue is run as COALESCE.
package br.com.meldaria.jape.sql;

import br.com.meldaria.jape.dao.JdbcWrapper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class NativeSql {
    /** The host's portable SQL function nullValue(a, b), as the database names it. */
    private static final Pattern NULL_VALUE = Pattern.compile("\\bnullValue\\s*\\(", Pattern.CASE_INSENSITIVE);
    private final JdbcWrapper jdbc;
    private final StringBuilder sql = new StringBuilder();
    private final Map<String, Object> named = new HashMap<>();
    private final List<Object> positional = new ArrayList<>();
    private final List<PreparedStatement> statements = new ArrayList<>();

    public NativeSql(JdbcWrapper jdbc) {
        this.jdbc = jdbc;
    }

    public NativeSql(JdbcWrapper jdbc, Class<?> base, String file) throws Exception {
        this(jdbc);
        loadSql(base, file);
    }

    public NativeSql appendSql(String text) {
        sql.append(text);
        return this;
    }

    public void loadSql(Class<?> base, String file) throws Exception {
        try (InputStream in = base.getResourceAsStream(file)) {
            if (in == null) {
                throw new IllegalStateException("Arquivo SQL não encontrado: " + file);
            }
            sql.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Activates the fragment written as a comment between the markers {@code /*NAME} and {@code NAME*}{@code /}. */
    public void removeSQLComment(String name) {
        String text = sql.toString().replace("/*" + name, "").replace(name + "*/", "");
        sql.setLength(0);
        sql.append(text);
    }

    public void setNamedParameter(String name, Object value) {
        named.put(name.toUpperCase(), value);
    }

    public void addParameter(Object value) {
        positional.add(value);
    }

    public ResultSet executeQuery() throws Exception {
        return prepare().executeQuery();
    }

    public boolean executeUpdate() throws Exception {
        prepare().executeUpdate();
        return true;
    }

    /** The SQL text itself, which callers may edit in place. */
    public StringBuilder getSqlBuf() {
        return sql;
    }

    public static void releaseResources(NativeSql nativeSql) {
        if (nativeSql == null) {
            return;
        }
        for (PreparedStatement ps : nativeSql.statements) {
            try {
                ps.close();
            } catch (Exception ignored) {
                // already closed
            }
        }
        nativeSql.statements.clear();
    }

    /** The SQL as the database runs it: the host's nullValue(a, b) as COALESCE(a, b). */
    public static String toDatabase(CharSequence sql) {
        return NULL_VALUE.matcher(sql).replaceAll("COALESCE(");
    }

    /** Replaces each :NAME outside quotes and comments by ?, a collection by one ? per element. */
    private PreparedStatement prepare() throws Exception {
        String text = sql.toString();
        StringBuilder out = new StringBuilder();
        List<Object> values = new ArrayList<>();
        int next = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                int end = text.indexOf('\'', i + 1);
                while (end > 0 && end + 1 < text.length() && text.charAt(end + 1) == '\'') {
                    end = text.indexOf('\'', end + 2);
                }
                end = end < 0 ? text.length() - 1 : end;
                out.append(text, i, end + 1);
                i = end;
            } else if (c == '/' && i + 1 < text.length() && text.charAt(i + 1) == '*') {
                int end = text.indexOf("*/", i + 2);
                i = end < 0 ? text.length() : end + 1;
                out.append(' ');
            } else if (c == '-' && i + 1 < text.length() && text.charAt(i + 1) == '-') {
                int end = text.indexOf('\n', i);
                i = end < 0 ? text.length() : end - 1;
            } else if (c == ':' && i + 1 < text.length() && Character.isJavaIdentifierStart(text.charAt(i + 1))
                    && (i == 0 || text.charAt(i - 1) != ':')) {
                int end = i + 1;
                while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
                    end++;
                }
                Object value = named.get(text.substring(i + 1, end).toUpperCase());
                if (value instanceof Collection && !((Collection<?>) value).isEmpty()) {
                    Collection<?> items = (Collection<?>) value;
                    out.append("?,".repeat(items.size()), 0, items.size() * 2 - 1);
                    values.addAll(items);
                } else {
                    out.append('?');
                    values.add(value);
                }
                i = end - 1;
            } else if (c == '?') {
                out.append('?');
                values.add(next < positional.size() ? positional.get(next++) : null);
            } else {
                out.append(c);
            }
        }
        PreparedStatement ps = jdbc.getPreparedStatement(toDatabase(out));
        statements.add(ps);
        for (int i = 0; i < values.size(); i++) {
            ps.setObject(i + 1, JdbcWrapper.toJdbc(values.get(i)));
        }
        return ps;
    }
}
