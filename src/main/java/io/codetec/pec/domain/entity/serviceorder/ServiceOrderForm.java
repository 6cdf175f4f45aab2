/*
 * Defines one form field of a service order template. The static builder is the only entry point
 * and needs id, field id and name. The enable, visible and required flags default to false, and
 * other fields default to null when their setters are skipped.
 */
package io.codetec.pec.domain.entity.serviceorder;

import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;

import java.math.BigDecimal;

import lombok.Builder;

/**
 * A field of a service order template's form and how it is presented.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class ServiceOrderForm {

    private BigDecimal id;

    private BigDecimal idField;

    private String fieldName;

    private String description;

    private BigDecimal position;

    private Object defaultValue;

    private boolean enable;

    private String tableName;

    private String foreignEntity;

    private FieldPresentationTypeEnum fieldType;

    private boolean visible;

    private boolean required;

    private String placeholder;

    /**
     * Lombok's own builder method is turned off, so every form field gets these three values
     * first.
     */
    public static ServiceOrderFormBuilder builder(BigDecimal id, BigDecimal idField, String fieldName) {
        return new ServiceOrderFormBuilder().setId(id).setIdField(idField).setFieldName(fieldName);
    }
}
