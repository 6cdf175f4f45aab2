/*
 * Budget listing template: the shared template fields plus budget list settings. It is made only
 * through the static builder, which presets the inherited origin.
 */
package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.budget.BudgetListSettings;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Template of the budget listing, with its list settings.
 */
@Getter
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public class BudgetTemplate extends Template {

    /**
     * Uses the same settings type as the budget details template. It stays null unless setDetails
     * is called.
     */
    private BudgetListSettings details;

    public static BudgetTemplateBuilder<?, ?> builder(OriginEnum origin) {
        return new BudgetTemplateBuilderImpl().setOrigin(origin);
    }
}
