/*
 * Template of a new order's product list, adding order settings and a placeholder text to the
 * shared template fields. Its only entry point is the static builder, which presets the inherited
 * origin.
 */
package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.neworder.NewOrderSettings;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Template of the product list of a new order, with its settings.
 */
@Getter
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public class NewOrderProductsTemplate extends Template {

    private NewOrderSettings details;
    private String placeholder;

    /**
     * The returned builder also exposes setDetails and setPlaceholder. Either one stays null if
     * skipped.
     */
    public static NewOrderProductsTemplateBuilder<?, ?> builder(OriginEnum origin) {
        return new NewOrderProductsTemplateBuilderImpl().setOrigin(origin);
    }
}
