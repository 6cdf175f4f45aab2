// Stand-in for the host ERP's persistence engine: maps an entity name to its table (dictionary table
// TDDINS, or the table of that name), reads and writes records as DynamicVO and fires the persistence
// listeners registered for the entity in listeners.properties before and after each change. A new
// record whose one missing key column is numeric gets the next number within its other key columns
// (an item's number within its parent). A related record is found by the key columns of the same
// name, or by the fields the dictionary's links (TDDLGC) tie to them; through the same links a finder's
// criteria reads a linked entity's field written Entity->FIELD.
package br.com.meldaria.host;

import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntityStore {
    private static final Map<String, List<String>> KEYS = new ConcurrentHashMap<>();
    private static Map<String, List<String>> listeners;

    public static String table(String entity) throws Exception {
        try (PreparedStatement ps = con().prepareStatement("SELECT NOMETAB FROM TDDINS WHERE NOMEINSTANCIA = ?")) {
            ps.setString(1, entity);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1).toUpperCase() : entity.toUpperCase();
            }
        }
    }

    public static List<String> keys(String entity) throws Exception {
        String table = table(entity);
        List<String> keys = KEYS.get(table);
        if (keys == null) {
            keys = new ArrayList<>();
            DatabaseMetaData md = con().getMetaData();
            try (ResultSet rs = md.getPrimaryKeys(null, null, table)) {
                List<Object[]> found = new ArrayList<>();
                while (rs.next()) {
                    found.add(new Object[] { rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME") });
                }
                found.sort((a, b) -> Short.compare((Short) a[0], (Short) b[0]));
                for (Object[] k : found) {
                    keys.add((String) k[1]);
                }
            }
            KEYS.put(table, keys);
        }
        return keys;
    }

    public static List<String> columns(String entity) throws Exception {
        List<String> columns = new ArrayList<>();
        try (ResultSet rs = con().getMetaData().getColumns(null, null, table(entity), null)) {
            while (rs.next()) {
                columns.add(rs.getString("COLUMN_NAME"));
            }
        }
        return columns;
    }

    /** Records of the entity matching the criteria, where {@code this} stands for the table. */
    public static List<DynamicVO> find(String entity, String criteria, Object[] params, String orderBy, Integer maxResults) throws Exception {
        return find(entity, criteria, params, orderBy, maxResults, 0, null);
    }

    /** A page of them: {@code pageSize} records from the {@code offset}-th on, when a size is given. */
    public static List<DynamicVO> find(String entity, String criteria, Object[] params, String orderBy, Integer maxResults, int offset, Integer pageSize) throws Exception {
        String table = table(entity);
        StringBuilder sql = new StringBuilder("SELECT ").append(table).append(".* FROM ").append(table);
        if (criteria != null && !criteria.isBlank()) {
            sql.append(" WHERE ").append(NativeSql.toDatabase(navigate(entity, criteria.replaceAll("\\bthis\\.", table + "."))));
        }
        if (orderBy != null && !orderBy.isBlank()) {
            sql.append(" ORDER BY ").append(orderBy.replaceAll("\\bthis\\.", table + "."));
        }
        if (pageSize != null && pageSize > 0) {
            sql.append(" OFFSET ").append(offset).append(" ROWS FETCH NEXT ").append(pageSize).append(" ROWS ONLY");
        }
        List<DynamicVO> result = new ArrayList<>();
        try (PreparedStatement ps = con().prepareStatement(sql.toString())) {
            if (maxResults != null && maxResults > 0) {
                ps.setMaxRows(maxResults);
            }
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, JdbcWrapper.toJdbc(params[i]));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(read(entity, rs));
                }
            }
        }
        return result;
    }

    /** The criteria's {@code Entity->FIELD}: the field of the record that the dictionary's links (TDDLGC) tie to the entity's. */
    private static String navigate(String entity, String criteria) throws Exception {
        Matcher m = Pattern.compile("(\\w+)->(\\w+)").matcher(criteria);
        StringBuilder sql = new StringBuilder();
        while (m.find()) {
            StringBuilder join = new StringBuilder();
            for (Map.Entry<String, String> link : links(entity, m.group(1)).entrySet()) {
                join.append(join.length() == 0 ? " WHERE " : " AND ").append("L.").append(link.getKey()).append(" = ").append(table(entity)).append('.').append(link.getValue());
            }
            m.appendReplacement(sql, "(SELECT L." + m.group(2) + " FROM " + table(m.group(1)) + " L" + join + ")");
        }
        return m.appendTail(sql).toString();
    }

    public static DynamicVO findByPK(String entity, Object... key) throws Exception {
        if (key.length == 1 && key[0] instanceof Object[]) {
            key = (Object[]) key[0];
        }
        List<String> keys = keys(entity);
        StringBuilder criteria = new StringBuilder();
        for (String k : keys) {
            criteria.append(criteria.length() == 0 ? "" : " AND ").append("this.").append(k).append(" = ?");
        }
        List<DynamicVO> found = find(entity, criteria.toString(), key, null, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicVO findReferenced(DynamicVO vo, String entity) throws Exception {
        List<String> keys = keys(entity);
        Map<String, String> linked = links(vo.getValueObjectID(), entity);
        Object[] values = new Object[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            values[i] = vo.getProperty(linked.getOrDefault(keys.get(i), keys.get(i)));
            if (values[i] == null) {
                return null;
            }
        }
        return findByPK(entity, values);
    }

    /** The dictionary's links (TDDLGC) from a field of {@code from}'s table to a field of {@code to}'s: target field to own field. */
    private static Map<String, String> links(String from, String to) throws Exception {
        Map<String, String> linked = new HashMap<>();
        if (from == null || from.equals(to)) {
            return linked;
        }
        try (PreparedStatement ps = con().prepareStatement("SELECT CO.NOMECAMPO, CD.NOMECAMPO FROM TDDLGC L"
                + " JOIN TDDCAM CO ON CO.NUCAMPO = L.NUCAMPOORIG JOIN TDDCAM CD ON CD.NUCAMPO = L.NUCAMPODEST"
                + " WHERE UPPER(CO.NOMETAB) = ? AND UPPER(CD.NOMETAB) = ?")) {
            ps.setString(1, table(from));
            ps.setString(2, table(to));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    linked.put(rs.getString(2), rs.getString(1));
                }
            }
        }
        return linked;
    }

    public static Collection<DynamicVO> findChildren(DynamicVO vo, String entity) throws Exception {
        List<String> childColumns = columns(entity);
        StringBuilder criteria = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (String k : keys(vo.getValueObjectID())) {
            if (childColumns.contains(k)) {
                criteria.append(criteria.length() == 0 ? "" : " AND ").append("this.").append(k).append(" = ?");
                values.add(vo.getProperty(k));
            }
        }
        return criteria.length() == 0 ? new ArrayList<>() : find(entity, criteria.toString(), values.toArray(), null, null);
    }

    /** A new record with the table's columns, all null. */
    public static DynamicVO newRecord(String entity) throws Exception {
        DynamicVO vo = new DynamicVO(entity);
        for (String column : columns(entity)) {
            vo.setProperty(column, null);
        }
        return vo;
    }

    public static DynamicVO insert(String entity, DynamicVO vo) throws Exception {
        return inTransaction(() -> {
            List<String> missing = new ArrayList<>();
            for (String key : keys(entity)) {
                if (vo.getProperty(key) == null) {
                    missing.add(key);
                }
            }
            if (missing.size() == 1 && isNumeric(entity, missing.get(0))) {
                vo.setProperty(missing.get(0), nextKey(entity, vo, missing.get(0)));
            }
            fire(entity, "beforeInsert", new PersistenceEvent(vo, null, new ModifingFields(null, vo), new EntityDAO(entity)));
            List<String> columns = columns(entity);
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            List<Object> values = new ArrayList<>();
            for (Map.Entry<String, Object> e : vo.getValues().entrySet()) {
                if (e.getValue() != null && columns.contains(e.getKey())) {
                    names.append(names.length() == 0 ? "" : ", ").append(e.getKey());
                    marks.append(marks.length() == 0 ? "?" : ", ?");
                    values.add(e.getValue());
                }
            }
            execute("INSERT INTO " + table(entity) + " (" + names + ") VALUES (" + marks + ")", values);
            fire(entity, "afterInsert", new PersistenceEvent(vo, null, new ModifingFields(null, vo), new EntityDAO(entity)));
            return vo;
        });
    }

    /** Writes the record's changed columns; the old values are read from the table. */
    public static DynamicVO update(String entity, DynamicVO vo) throws Exception {
        return inTransaction(() -> {
            DynamicVO old = findReferenced(vo, entity);
            if (old == null) {
                throw new IllegalStateException("Registro não encontrado: " + entity);
            }
            ModifingFields fields = new ModifingFields(old, vo);
            fire(entity, "beforeUpdate", new PersistenceEvent(vo, old, fields, new EntityDAO(entity)));
            List<String> columns = columns(entity);
            List<String> keys = keys(entity);
            StringBuilder sets = new StringBuilder();
            List<Object> values = new ArrayList<>();
            for (Map.Entry<String, Object> e : vo.getValues().entrySet()) {
                if (columns.contains(e.getKey()) && !keys.contains(e.getKey())) {
                    sets.append(sets.length() == 0 ? "" : ", ").append(e.getKey()).append(" = ?");
                    values.add(e.getValue());
                }
            }
            if (sets.length() > 0) {
                execute("UPDATE " + table(entity) + " SET " + sets + keyCriteria(keys, vo, values), values);
            }
            fire(entity, "afterUpdate", new PersistenceEvent(vo, old, fields, new EntityDAO(entity)));
            return vo;
        });
    }

    public static void delete(String entity, DynamicVO vo) throws Exception {
        inTransaction(() -> {
            fire(entity, "beforeDelete", new PersistenceEvent(vo, vo, new ModifingFields(vo, null), new EntityDAO(entity)));
            List<Object> values = new ArrayList<>();
            execute("DELETE FROM " + table(entity) + keyCriteria(keys(entity), vo, values), values);
            fire(entity, "afterDelete", new PersistenceEvent(vo, vo, new ModifingFields(vo, null), new EntityDAO(entity)));
            return vo;
        });
    }

    public static int deleteByCriteria(String entity, String criteria, Object[] params) throws Exception {
        List<DynamicVO> found = find(entity, criteria, params, null, null);
        for (DynamicVO vo : found) {
            delete(entity, vo);
        }
        return found.size();
    }

    public static DynamicVO read(String entity, ResultSet rs) throws Exception {
        DynamicVO vo = new DynamicVO(entity);
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            vo.setProperty(md.getColumnLabel(i), value(rs.getObject(i)));
        }
        return vo;
    }

    /** A JDBC value as the host hands it on: numbers as BigDecimal, CLOB as characters, BLOB as bytes. */
    public static Object value(Object value) throws Exception {
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length()).toCharArray();
        }
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            return blob.getBytes(1, (int) blob.length());
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Double || value instanceof Float) {
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof java.sql.Date) {
            return new java.sql.Timestamp(((java.sql.Date) value).getTime());
        }
        return value;
    }

    private interface Work {
        DynamicVO run() throws Exception;
    }

    /** Runs a change so that an exception from it or from its listeners leaves no trace of it. */
    private static DynamicVO inTransaction(Work work) throws Exception {
        Connection con = con();
        if (con.getAutoCommit()) {
            con.setAutoCommit(false);
            try {
                DynamicVO result = work.run();
                con.commit();
                return result;
            } catch (Exception e) {
                con.rollback();
                throw e;
            } finally {
                con.setAutoCommit(true);
            }
        }
        Savepoint savepoint = con.setSavepoint();
        try {
            return work.run();
        } catch (Exception e) {
            con.rollback(savepoint);
            throw e;
        }
    }

    private static void fire(String entity, String method, PersistenceEvent event) throws Exception {
        for (String className : listeners().getOrDefault(entity, new ArrayList<>())) {
            PersistenceEventAdapter listener = (PersistenceEventAdapter) Class.forName(className).getDeclaredConstructor().newInstance();
            try {
                listener.getClass().getMethod(method, PersistenceEvent.class).invoke(listener, event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
    }

    /** The listener classes of each entity: one "Entity=class" line each in listeners.properties. */
    private static synchronized Map<String, List<String>> listeners() throws Exception {
        if (listeners == null) {
            listeners = new HashMap<>();
            for (String line : HostDatabase.readResource("listeners.properties").split("\\R")) {
                if (line.contains("=") && !line.startsWith("#")) {
                    listeners.computeIfAbsent(line.substring(0, line.indexOf('=')).trim(), k -> new ArrayList<>())
                            .add(line.substring(line.indexOf('=') + 1).trim());
                }
            }
        }
        return listeners;
    }

    private static boolean isNumeric(String entity, String column) throws Exception {
        try (ResultSet rs = con().getMetaData().getColumns(null, null, table(entity), column)) {
            if (!rs.next()) {
                return false;
            }
            int type = rs.getInt("DATA_TYPE");
            return type == java.sql.Types.NUMERIC || type == java.sql.Types.DECIMAL || type == java.sql.Types.INTEGER || type == java.sql.Types.BIGINT;
        }
    }

    /** MAX + 1 of the key column among the rows whose other key columns hold the new record's values (within its parent). */
    private static BigDecimal nextKey(String entity, DynamicVO vo, String column) throws Exception {
        List<String> parent = new ArrayList<>(keys(entity));
        parent.remove(column);
        List<Object> values = new ArrayList<>();
        String where = parent.isEmpty() ? "" : keyCriteria(parent, vo, values);
        try (PreparedStatement ps = con().prepareStatement("SELECT COALESCE(MAX(" + column + "), 0) + 1 FROM " + table(entity) + where)) {
            for (int i = 0; i < values.size(); i++) {
                ps.setObject(i + 1, JdbcWrapper.toJdbc(values.get(i)));
            }
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getBigDecimal(1);
            }
        }
    }

    private static String keyCriteria(List<String> keys, DynamicVO vo, List<Object> values) {
        StringBuilder where = new StringBuilder(" WHERE ");
        for (int i = 0; i < keys.size(); i++) {
            where.append(i == 0 ? "" : " AND ").append(keys.get(i)).append(" = ?");
            values.add(vo.getProperty(keys.get(i)));
        }
        return where.toString();
    }

    private static void execute(String sql, List<Object> values) throws Exception {
        try (PreparedStatement ps = con().prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                ps.setObject(i + 1, JdbcWrapper.toJdbc(values.get(i)));
            }
            ps.executeUpdate();
        }
    }

    private static Connection con() {
        return HostDatabase.connection();
    }
}
