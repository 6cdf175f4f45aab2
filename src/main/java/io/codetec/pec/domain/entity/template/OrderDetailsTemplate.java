/*
 * Holds the screen template for order details, adding an OrderDetailsSettings value to the origin
 * and field list inherited from Template; instances are created through the origin-seeded builder
 * below.
 */
package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.order.OrderDetailsSettings;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Template of the order details, with its attachment settings.
 */
@Getter
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public class OrderDetailsTemplate extends Template {

    private OrderDetailsSettings details;

    /**
     * Stands in for the builder() that Lombok is told not to generate, so a builder starts with
     * origin set; chain setFields or setDetails, then build().
     */
    public static OrderDetailsTemplateBuilder<?, ?> builder(OriginEnum origin) {
        return new OrderDetailsTemplateBuilderImpl().setOrigin(origin);
    }
}
