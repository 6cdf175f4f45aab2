package io.codetec.pec.domain.entity.search;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A filter on one field: the field name, its value and whether it is a rule parameter.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder(builderMethodName = "", setterPrefix = "set")
public class SearchField {

    private String name;
    private Object value;
    /**
     * Primitive: false unless the builder sets it, as addFilter does.
     */
    private boolean rule;

    /**
     * A name and a value are required to start a filter.
     */
    public static SearchFieldBuilder builder(String name, Object value) {
        return new SearchFieldBuilder().setName(name).setValue(value);
    }
}
