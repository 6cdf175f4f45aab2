/*
 * The value of one field in a row, tied back to its field definition by id and origin. The static
 * builder is the only entry point and needs id, origin and value; fixedName is optional.
 */
package io.codetec.pec.domain.entity.search;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.Getter;

/**
 * The value of one configured field in a result row.
 */
@Getter
@Builder(builderMethodName = "", setterPrefix = "set")
public class DynamicFieldValue {

    private BigDecimal id;
    private OriginEnum origin;
    private Object value;
    private String fixedName;

    /**
     * The value is kept as a plain Object, so its runtime type depends on whoever builds it.
     */
    public static DynamicFieldValueBuilder builder(BigDecimal id, OriginEnum origin, Object value) {
        return new DynamicFieldValueBuilder().setId(id).setOrigin(origin).setValue(value);
    }
}
