/*
 * Screen template for the items of a service order, adding a placeholder string to the inherited
 * origin and fields.
 */
package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Template of the items of a service order.
 */
@Getter
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public class ServiceOrderItemsTemplate extends Template {

    private String placeholder;

    /**
     * Starts a builder with origin preset; fields not set before build() stay null.
     */
    public static ServiceOrderItemsTemplateBuilder<?, ?> builder(OriginEnum origin) {
        return new ServiceOrderItemsTemplateBuilderImpl().setOrigin(origin);
    }
}
