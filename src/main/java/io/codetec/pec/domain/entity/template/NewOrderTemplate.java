/*
 * Template of the new order screen, adding the same settings type as the product list template but
 * no placeholder. It is built through the static builder with its origin set first.
 */
package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.neworder.NewOrderSettings;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Template of the new order screen, with its settings.
 */
@Getter
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public class NewOrderTemplate extends Template {

    private NewOrderSettings details;

    /**
     * Lombok's builder method is turned off, so origin is always supplied here.
     */
    public static NewOrderTemplateBuilder<?, ?> builder(OriginEnum origin) {
        return new NewOrderTemplateBuilderImpl().setOrigin(origin);
    }
}
