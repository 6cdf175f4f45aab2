// Stand-in for the host ERP's ValueObjectManager: writes a record as an XML element, one child element per
// column holding the value as text (numbers plain, dates as timestamps, bytes in Base64; empty for null).
package br.com.meldaria.jape.vo;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.Collection;
import java.util.Map;

import org.jdom.Element;

public class ValueObjectManager {
    private static final ValueObjectManager SINGLETON = new ValueObjectManager();

    public static ValueObjectManager getSingleton() {
        return SINGLETON;
    }

    /**
     * The record as element {@code elementName}; with {@code includeNulls} the empty columns are written
     * too (as empty elements); with {@code fields} only those columns are written.
     */
    public Element buildElementFromValueObject(DynamicVO vo, boolean includeNulls, String elementName, Collection<String> fields) {
        Element element = new Element(elementName);
        for (Map.Entry<String, Object> e : vo.getValues().entrySet()) {
            Object value = e.getValue();
            if ((value == null && !includeNulls) || (fields != null && !fields.contains(e.getKey()))) {
                continue;
            }
            Element field = new Element(e.getKey());
            field.setText(text(value));
            element.addContent(field);
        }
        return element;
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "S" : "N";
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        if (value instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)) {
            return new java.sql.Timestamp(((java.util.Date) value).getTime()).toString();
        }
        return value.toString();
    }
}
