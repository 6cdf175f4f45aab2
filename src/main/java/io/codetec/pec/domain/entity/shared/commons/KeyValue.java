/*
 * A general pair whose optional extras (cor, a default value, a minimum order value and a nested
 * list) let one type serve as an option, status or parameter entry.
 */
package io.codetec.pec.domain.entity.shared.commons;

import java.math.BigDecimal;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A key with its value, used for options, status lists and parameters.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder(builderMethodName = "")
public class KeyValue {

    private Object key;
    private Object value;
    private String cor;
    private Object defaultValue;
    private BigDecimal minOrderValue;
    /**
     * Nested pairs, so one entry can carry a sub-list of further entries.
     */
    private List<KeyValue> list;

    /**
     * Key and value are set first. The optional parts use Lombok's plain builder methods, such as
     * cor and list, without a set prefix.
     */
    public static KeyValueBuilder builder(Object key, Object value) {
        return new KeyValueBuilder().key(key).value(value);
    }
}
