// Stand-in for the host ERP's DynamicVO: a record of an entity as a column-to-value map with the
// as* conversions; asDymamicVO and asCollection follow the entity's keys to related records.
package br.com.meldaria.jape.vo;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.dao.EntityPrimaryKey;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicVO implements EntityVO {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicVO(String entityName) {
        this.entityName = entityName;
    }

    public String getValueObjectID() {
        return entityName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /** A column's value; a name in CamelCase that is no column names a related entity, whose records it gives. */
    public Object getProperty(String name) {
        if (!values.containsKey(name.toUpperCase()) && !name.equals(name.toUpperCase())) {
            return asCollection(name);
        }
        return values.get(name.toUpperCase());
    }

    public void setProperty(String name, Object value) {
        values.put(name.toUpperCase(), value);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name.toUpperCase());
    }

    public BigDecimal asBigDecimal(String name) {
        Object value = getProperty(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    public BigDecimal asBigDecimalOrZero(String name) {
        BigDecimal value = asBigDecimal(name);
        return value == null ? BigDecimal.ZERO : value;
    }

    public int asInt(String name) {
        return asBigDecimalOrZero(name).intValue();
    }

    public long asLong(String name) {
        return asBigDecimalOrZero(name).longValue();
    }

    public double asDouble(String name) {
        return asBigDecimalOrZero(name).doubleValue();
    }

    public String asString(String name) {
        Object value = getProperty(name);
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        return value == null ? null : value.toString();
    }

    public boolean asBoolean(String name) {
        Object value = getProperty(name);
        return value instanceof Boolean ? (Boolean) value : "S".equals(value);
    }

    public Timestamp asTimestamp(String name) {
        Object value = getProperty(name);
        if (value == null || value instanceof Timestamp) {
            return (Timestamp) value;
        }
        if (value instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) value).getTime());
        }
        return Timestamp.valueOf(value.toString());
    }

    public char[] asClob(String name) {
        String value = asString(name);
        return value == null ? null : value.toCharArray();
    }

    public byte[] asBlob(String name) {
        return (byte[]) getProperty(name);
    }

    /** The record of entity {@code entity} whose key columns hold this record's values of the same names. */
    public DynamicVO asDymamicVO(String entity) {
        try {
            return EntityStore.findReferenced(this, entity);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The records of entity {@code entity} whose columns named as this record's keys hold its key values. */
    public Collection<DynamicVO> asCollection(String entity) {
        try {
            return EntityStore.findChildren(this, entity);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The values of this record's key columns. */
    public Object getPrimaryKey() throws Exception {
        List<Object> key = new ArrayList<>();
        for (String column : EntityStore.keys(entityName)) {
            key.add(getProperty(column));
        }
        return new EntityPrimaryKey(key.toArray());
    }

    public DynamicVO buildClone() {
        DynamicVO clone = new DynamicVO(entityName);
        clone.values.putAll(values);
        return clone;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
