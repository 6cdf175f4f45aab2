/*
 * Budget items template with no fields of its own, so it carries only what Template defines. It is
 * started with its origin through the static builder.
 */
package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import lombok.experimental.SuperBuilder;

/**
 * Template of the items of a budget.
 */
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public class BudgetItemsTemplate extends Template {

    /**
     * Lombok's builder method is turned off, so origin is always set before any other field.
     */
    public static BudgetItemsTemplateBuilder<?, ?> builder(OriginEnum origin) {
        return new BudgetItemsTemplateBuilderImpl().setOrigin(origin);
    }
}
