/*
 * Screen template for the order listing, carrying OrderListSettings and a placeholder string
 * beside the inherited origin and fields.
 */
package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.orderrelease.OrderListSettings;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Template of the order listing, with its list settings.
 */
@Getter
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public class OrderTemplate extends Template {

    private OrderListSettings details;
    private String placeholder;

    /**
     * Builder entry point with origin preset; the other values are set with set-prefixed methods
     * before build().
     */
    public static OrderTemplateBuilder<?, ?> builder(OriginEnum origin) {
        return new OrderTemplateBuilderImpl().setOrigin(origin);
    }
}
