/*
 * Screen template for service order details, adding a placeholder string to the inherited origin
 * and fields.
 */
package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Template of the service order details.
 */
@Getter
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public class ServiceOrderDetailsTemplate extends Template {

    private String placeholder;

    /**
     * Starts a builder with origin preset; setPlaceholder and setFields are optional and leave
     * null if never called.
     */
    public static ServiceOrderDetailsTemplateBuilder<?, ?> builder(OriginEnum origin) {
        return new ServiceOrderDetailsTemplateBuilderImpl().setOrigin(origin);
    }
}
