// Stand-in for the host ERP's JapeSession: a per-thread session with properties; a transaction block
// runs on the thread's connection and is committed or rolled back as a whole (within the service call's
// transaction, an error rolls back the block's changes); a fake transaction block is always rolled back.
package br.com.meldaria.jape.core;

import br.com.meldaria.host.HostDatabase;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

public class JapeSession {
    private static final ThreadLocal<Map<String, Object>> PROPERTIES = ThreadLocal.withInitial(HashMap::new);
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    public interface TXBlock {
        void doWithTx() throws Exception;
    }

    public static class SessionHandle {
        public void execWithTX(TXBlock block) throws Exception {
            Connection con = HostDatabase.connection();
            if (!con.getAutoCommit()) {
                java.sql.Savepoint savepoint = con.setSavepoint();
                try {
                    block.doWithTx();
                } catch (Exception e) {
                    con.rollback(savepoint);
                    throw e;
                }
                return;
            }
            con.setAutoCommit(false);
            try {
                block.doWithTx();
                con.commit();
            } catch (Exception e) {
                con.rollback();
                throw e;
            } finally {
                con.setAutoCommit(true);
            }
        }

        /** Runs the block in a transaction that is never committed: its changes are rolled back at the end. */
        public void execWithFakeTX(TXBlock block) throws Exception {
            Connection con = HostDatabase.connection();
            if (!con.getAutoCommit()) {
                java.sql.Savepoint savepoint = con.setSavepoint();
                try {
                    block.doWithTx();
                } finally {
                    con.rollback(savepoint);
                }
                return;
            }
            con.setAutoCommit(false);
            try {
                block.doWithTx();
            } finally {
                con.rollback();
                con.setAutoCommit(true);
            }
        }
    }

    public static SessionHandle open() {
        DEPTH.set(DEPTH.get() + 1);
        return new SessionHandle();
    }

    /** Closing the outermost session clears the session's properties. */
    public static void close(SessionHandle hnd) {
        if (hnd == null) {
            return;
        }
        int depth = DEPTH.get() - 1;
        DEPTH.set(Math.max(depth, 0));
        if (depth <= 0) {
            PROPERTIES.get().clear();
        }
    }

    /** Ends whatever session the thread still has: the host does so after each call. */
    public static void reset() {
        DEPTH.remove();
        PROPERTIES.get().clear();
    }

    public static void putProperty(String name, Object value) {
        PROPERTIES.get().put(name, value);
    }

    public static Object getProperty(String name) {
        return PROPERTIES.get().get(name);
    }

    public static Object getProperty(String name, Object defaultValue) {
        Object value = getProperty(name);
        return value == null ? defaultValue : value;
    }

    public static Map<String, Object> getProperties() {
        return PROPERTIES.get();
    }

    public static boolean getPropertyAsBoolean(String name, boolean defaultValue) {
        Object value = getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        return value instanceof Boolean ? (Boolean) value : "S".equals(value) || "true".equals(String.valueOf(value));
    }

    public static String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    public static BigDecimal getPropertyAsBigDecimal(String name) {
        Object value = getProperty(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }
}
