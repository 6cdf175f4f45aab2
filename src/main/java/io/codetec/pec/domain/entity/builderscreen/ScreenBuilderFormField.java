/*
 * Describes how one field of a built screen form is shown: its position, default value, type,
 * mask, column size and grouping. Values are set through builder(id, idField, fieldName) and read
 * through getters.
 */
package io.codetec.pec.domain.entity.builderscreen;

import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.MaskType;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.Getter;

/**
 * A field of a screen builder form and how it is presented.
 */
@Getter
@Builder(builderMethodName = "", setterPrefix = "set")
public class ScreenBuilderFormField {

    private BigDecimal id;

    private BigDecimal idField;

    private String fieldName;

    private String description;

    private BigDecimal position;

    /**
     * Typed as Object, so the default can be any value type; readers must check its class.
     */
    private Object defaultValue;

    /**
     * Primitive flags: when not set on the builder, enable, visible and required are false.
     */
    private boolean enable;

    private String tableName;

    private String foreignEntity;

    private FieldPresentationTypeEnum fieldType;

    private boolean visible;

    private boolean required;

    private BigDecimal columnSize;

    private String grouping;

    private MaskType mask;

    public static ScreenBuilderFormFieldBuilder builder(BigDecimal id, BigDecimal idField, String fieldName) {
        return new ScreenBuilderFormFieldBuilder().setId(id).setIdField(idField).setFieldName(fieldName);
    }
}
