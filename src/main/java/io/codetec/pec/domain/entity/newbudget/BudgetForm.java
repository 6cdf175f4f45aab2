/*
 * Describes one configurable field of the new-budget form, with its position, default, type,
 * whether its value is summed and its selectable options. It is built through builder(id, idField,
 * fieldName).
 */
package io.codetec.pec.domain.entity.newbudget;

import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * A configurable field of the new budget form.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class BudgetForm {

    private BigDecimal id;

    private BigDecimal idField;

    /**
     * Only fieldName, fieldType and sumValue have getters; the other fields are set through the
     * builder but have no getter here.
     */
    @Getter
    private String fieldName;

    private String description;

    private BigDecimal position;

    private Object defaultValue;

    private Boolean enable;

    private String tableName;

    private String foreignEntity;

    @Getter
    private FieldPresentationTypeEnum fieldType;

    @Getter
    private Boolean sumValue;

    private List<KeyValue> options;

    public static BudgetFormBuilder builder(BigDecimal id, BigDecimal idField, String fieldName) {
        return new BudgetFormBuilder().setId(id).setIdField(idField).setFieldName(fieldName);
    }
}
