/*
 * Holds one filter definition built with Lombok. The generated builder method is turned off, so
 * the static builder below is the only way to start one. Only the field name has a getter.
 */
package io.codetec.pec.domain.entity.neworder.products;

import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.Getter;

/**
 * Filter the user must fill before choosing products for a new order.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class RequiredFilter {

    private BigDecimal id;

    private BigDecimal idField;

    @Getter
    private String fieldName;

    private String description;

    private BigDecimal position;

    private Object defaultValue;

    private boolean enable;

    private String tableName;

    private String foreignEntity;

    private FieldPresentationTypeEnum fieldType;

    /**
     * Presets id, field id and name. Other fields stay null or false unless their setters are
     * called on the returned builder.
     */
    public static RequiredFilterBuilder builder(BigDecimal id, BigDecimal idField, String fieldName) {
        return new RequiredFilterBuilder().setId(id).setIdField(idField).setFieldName(fieldName);
    }
}
