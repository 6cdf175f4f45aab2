// Stand-in for the host ERP's JsonUtils: typed reads of a key of a Gson JsonObject; a missing or JSON-null key gives null.
package com.meldaria.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    /** The key's value, or null when the object is null, the key is missing or its value is JSON null. */
    private static JsonElement get(JsonObject json, String key) {
        if (json == null || key == null || !json.has(key)) {
            return null;
        }
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element;
    }

    /** A blank string counts as no number. */
    private static boolean isBlankText(JsonElement element) {
        return element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().trim().isEmpty();
    }

    /** The value as text: a primitive's own text, an object or array as its JSON. */
    public static String getString(JsonObject json, String key) {
        JsonElement element = get(json, key);
        if (element == null) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /** A number, or text holding one; anything else fails. */
    public static BigDecimal getBigDecimal(JsonObject json, String key) {
        JsonElement element = get(json, key);
        if (element == null || isBlankText(element)) {
            return null;
        }
        if (!element.isJsonPrimitive()) {
            throw new IllegalArgumentException("O valor de " + key + " não é um número: " + element);
        }
        return new BigDecimal(element.getAsString().trim());
    }

    /** A whole number, or text holding one; anything else fails. */
    public static Integer getInt(JsonObject json, String key) {
        BigDecimal value = getBigDecimal(json, key);
        return value == null ? null : value.intValue();
    }

    /** A JSON boolean, a number (not zero is true) or the text "true", "S" or "1". */
    public static Boolean getBoolean(JsonObject json, String key) {
        JsonElement element = get(json, key);
        if (element == null) {
            return null;
        }
        if (!element.isJsonPrimitive()) {
            throw new IllegalArgumentException("O valor de " + key + " não é um booleano: " + element);
        }
        if (element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            return element.getAsBigDecimal().signum() != 0;
        }
        String text = element.getAsString().trim();
        return "true".equalsIgnoreCase(text) || "S".equalsIgnoreCase(text) || "1".equals(text);
    }

    /** The nested object; a value of another kind fails. */
    public static JsonObject getJsonObject(JsonObject json, String key) {
        JsonElement element = get(json, key);
        return element == null ? null : element.getAsJsonObject();
    }

    /** The nested array; a value of another kind fails. */
    public static JsonArray getJsonArray(JsonObject json, String key) {
        JsonElement element = get(json, key);
        return element == null ? null : element.getAsJsonArray();
    }

    /** The array's object elements in order; JSON nulls are skipped, other kinds fail. */
    public static List<JsonObject> getJsonObjectList(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (JsonElement element : array) {
            if (element != null && !element.isJsonNull()) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }
}
