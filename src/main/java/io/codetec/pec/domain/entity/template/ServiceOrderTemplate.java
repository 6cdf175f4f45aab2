/*
 * Screen template for the service order listing, adding a placeholder string to the inherited
 * origin and fields.
 */
package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Template of the service order listing.
 */
@Getter
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public class ServiceOrderTemplate extends Template {

    private String placeholder;

    /**
     * Starts a builder with origin preset; fields not set before build() stay null.
     */
    public static ServiceOrderTemplateBuilder<?, ?> builder(OriginEnum origin) {
        return new ServiceOrderTemplateBuilderImpl().setOrigin(origin);
    }
}
