/*
 * Budget details template: the shared template fields plus budget list settings. It is created
 * only through the static builder, which sets the inherited origin first.
 */
package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.budget.BudgetListSettings;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Template of the budget details, with its list settings.
 */
@Getter
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public class BudgetDetailsTemplate extends Template {

    private BudgetListSettings details;

    /**
     * Returns the wildcard builder type that SuperBuilder generates. Callers chain setDetails and
     * build on it without naming the concrete BuilderImpl class.
     */
    public static BudgetDetailsTemplateBuilder<?, ?> builder(OriginEnum origin) {
        return new BudgetDetailsTemplateBuilderImpl().setOrigin(origin);
    }
}
