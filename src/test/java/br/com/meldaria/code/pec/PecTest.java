package br.com.meldaria.code.pec;

import br.com.meldaria.host.HostDatabase;
import br.com.meldaria.host.ServiceDispatcher;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens a new in-memory database with the schema and the test's seed, and calls services as the server does.
 */
public final class PecTest {
    /**
     * Counts databases, so each call gets a name not used before.
     */
    private static int databases;

    private PecTest() {
    }

    /** A new database with the schema, then the seed scripts under src/test/resources. */
    public static void database(String... seeds) throws Exception {
        // A fresh name means an empty database each time. DB_CLOSE_DELAY=-1 keeps it alive while
        // no connection is open; without it, H2 drops an in-memory database with its last
        // connection.
        HostDatabase.open("jdbc:h2:mem:test" + (++databases) + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
        for (String seed : seeds) {
            // Seeds run in the order given, so later scripts may rely on earlier ones.
            HostDatabase.runScript(HostDatabase.connection(), HostDatabase.readResource(seed));
        }
    }

    /** Calls "Service.method" with the JSON body, through the server's dispatch. */
    public static ServiceContext call(String serviceMethod, String body) {
        // Expects exactly "Service.method"; a name without a dot throws
        // ArrayIndexOutOfBoundsException.
        String[] name = serviceMethod.split("\\.");
        return ServiceDispatcher.call(name[0], name[1], JsonParser.parseString(body).getAsJsonObject(), null);
    }

    /** The response of a call that must succeed. */
    public static JsonObject ok(String serviceMethod, String body) {
        ServiceContext ctx = call(serviceMethod, body);
        // Only status 1 counts as success.
        if (ctx.getStatus() != 1) {
            throw new AssertionError(serviceMethod + " failed: " + ctx.getJsonResponse());
        }
        return ctx.getJsonResponse();
    }

    /** The error message of a call that must fail. */
    public static String error(String serviceMethod, String body) {
        ServiceContext ctx = call(serviceMethod, body);
        // Only status 0 counts as failure; the message is read from "erro".
        if (ctx.getStatus() != 0) {
            throw new AssertionError(serviceMethod + " did not fail: " + ctx.getJsonResponse());
        }
        return ctx.getJsonResponse().get("erro").getAsString();
    }

    /** Saves a record through the host, as its screens do, so that the listeners run. */
    public static void save(String entity, String fields) throws Exception {
        check(screen("save", entity, fields, null));
    }

    public static void remove(String entity, String key) throws Exception {
        check(screen("remove", entity, key, null));
    }

    /** A "save" or "remove" as the host's screens do it, signed in as host user 7, in the session. */
    public static ServiceContext screen(String action, String entity, String fields, String sessionId) {
        JsonObject body = JsonParser.parseString(fields).getAsJsonObject();
        // Any action other than "save" removes.
        return "save".equals(action) ? ServiceDispatcher.save(entity, body, sessionId, BigDecimal.valueOf(7))
                : ServiceDispatcher.remove(entity, body, sessionId, BigDecimal.valueOf(7));
    }

    private static void check(ServiceContext ctx) throws Exception {
        if (ctx.getStatus() != 1) {
            // Turns a failed save or remove into an Exception carrying the host's message, which
            // tests match with contains.
            throw new Exception(ctx.getJsonResponse().get("erro").getAsString());
        }
    }

    /** The rows of a query, column to value. */
    public static List<Map<String, Object>> rows(String sql) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Statement st = HostDatabase.connection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                // LinkedHashMap keeps the columns in query order.
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // Keyed by label, so an alias such as N in COUNT(*) AS N becomes the key.
                    row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
