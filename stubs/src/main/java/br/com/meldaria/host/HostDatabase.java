// Stand-in for the host ERP's database layer: opens the H2 database (Oracle mode) named by the system
// property pec.db.url, runs the schema scripts
// (the host's, host-schema.sql, from stubs/, then the extension's own, pec-schema.sql, from
// src/main/resources) when the database doesn't hold them yet, and hands each thread its own connection,
// which sorts NULLs as Oracle does (last in an ascending order).
package br.com.meldaria.host;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class HostDatabase {
    public static final String DEFAULT_URL = "jdbc:h2:mem:pec;MODE=Oracle;DB_CLOSE_DELAY=-1";
    private static final ThreadLocal<Connection> CONNECTION = new ThreadLocal<>();
    private static String url;

    /** Opens the database at the configured URL and runs the schema scripts once. */
    public static synchronized void start() throws Exception {
        if (url == null) {
            open(System.getProperty("pec.db.url", DEFAULT_URL));
        }
    }

    /** Opens the database at this URL, runs the schema scripts on a new one and drops the thread's earlier connection. */
    public static synchronized void open(String newUrl) throws Exception {
        Connection old = CONNECTION.get();
        if (old != null) {
            old.close();
            CONNECTION.remove();
        }
        url = newUrl;
        try (Connection con = DriverManager.getConnection(url, "sa", "")) {
            if (!con.getMetaData().getTables(null, null, "TDDINS", null).next()) {
                runScript(con, readResource("host-schema.sql"));
                runScript(con, readResource("pec-schema.sql"));
            }
        }
    }

    /** The calling thread's connection, opened on first use with Oracle's NULL order (a file database drops it on close). */
    public static Connection connection() {
        try {
            Connection con = CONNECTION.get();
            if (con == null || con.isClosed()) {
                start();
                con = DriverManager.getConnection(url, "sa", "");
                runScript(con, "SET DEFAULT_NULL_ORDERING HIGH");
                CONNECTION.set(con);
            }
            return con;
        } catch (Exception e) {
            throw new IllegalStateException("Database unavailable: " + e.getMessage(), e);
        }
    }

    public static void runScript(Connection con, String script) throws SQLException {
        try (Statement st = con.createStatement()) {
            for (String statement : script.split(";\\s*(\\r?\\n|$)")) {
                if (!statement.replaceAll("(?m)^\\s*--.*$", "").isBlank()) {
                    st.execute(statement);
                }
            }
        }
    }

    public static String readResource(String name) throws Exception {
        try (InputStream in = HostDatabase.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("Missing resource " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
