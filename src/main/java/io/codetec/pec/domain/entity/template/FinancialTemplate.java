/*
 * Financial listing template that adds the partner's Permissions and a placeholder text to the
 * shared template fields. It is built from the static builder with its origin preset.
 */
package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.financial.Permissions;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Template of the financial listing, with the partner's permissions.
 */
@Getter
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public class FinancialTemplate extends Template {

    private Permissions details;
    private String placeholder;

    /**
     * Both added fields stay null when setDetails or setPlaceholder is skipped before build.
     */
    public static FinancialTemplateBuilder<?, ?> builder(OriginEnum origin) {
        return new FinancialTemplateBuilderImpl().setOrigin(origin);
    }
}
