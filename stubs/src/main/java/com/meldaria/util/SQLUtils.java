// Stand-in for the host ERP's SQLUtils: builds an SQL IN clause from a collection of values.
package com.meldaria.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SQLUtils {

    /**
     * "column IN (v1, v2, ...)" for the values: numbers as they are, other values as quoted text when quoteText
     * (with their quotes doubled), NOT IN when notIn, null values left out when skipNulls. With a column and more
     * values than maxPerList the values are split into lists of at most maxPerList joined by OR (AND for NOT IN)
     * in parentheses; with no column, all values go into one list.
     */
    public static String buildINClauseByValues(String column, Collection<?> values, int maxPerList, boolean quoteText,
            boolean notIn, boolean skipNulls) {
        List<String> items = new ArrayList<>();
        for (Object value : values) {
            if (value == null) {
                if (!skipNulls) {
                    items.add("NULL");
                }
            } else if (value instanceof Number || !quoteText) {
                items.add(value.toString());
            } else {
                items.add("'" + value.toString().replace("'", "''") + "'");
            }
        }
        String name = column == null ? "" : column.trim();
        String operator = notIn ? "NOT IN" : "IN";
        if (items.isEmpty()) {
            items.add("NULL");
        }
        if (name.isEmpty() || maxPerList <= 0 || items.size() <= maxPerList) {
            return (name.isEmpty() ? "" : name + " ") + operator + " (" + String.join(", ", items) + ")";
        }
        StringBuilder clause = new StringBuilder("(");
        for (int start = 0; start < items.size(); start += maxPerList) {
            if (start > 0) {
                clause.append(notIn ? " AND " : " OR ");
            }
            List<String> part = items.subList(start, Math.min(items.size(), start + maxPerList));
            clause.append(name).append(' ').append(operator).append(" (").append(String.join(", ", part)).append(')');
        }
        return clause.append(')').toString();
    }
}
