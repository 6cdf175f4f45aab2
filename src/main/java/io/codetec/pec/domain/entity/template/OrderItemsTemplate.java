/*
 * Screen template for order items that adds nothing to the origin and fields inherited from
 * Template.
 */
package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import lombok.experimental.SuperBuilder;

/**
 * Template of the items of an order.
 */
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public class OrderItemsTemplate extends Template {

    /**
     * Returns a builder with origin preset, in place of the builder() that Lombok does not
     * generate here.
     */
    public static OrderItemsTemplateBuilder<?, ?> builder(OriginEnum origin) {
        return new OrderItemsTemplateBuilderImpl().setOrigin(origin);
    }
}
