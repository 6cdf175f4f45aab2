/*
 * Concrete Template with no extra state, for screens described only by origin and fields.
 */
package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import lombok.experimental.SuperBuilder;

/**
 * A template with only the configured fields.
 */
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public class SimpleTemplate extends Template {

    /**
     * Returns a builder with origin preset, since Lombok is told not to create its own builder().
     */
    public static SimpleTemplateBuilder<?, ?> builder(OriginEnum origin) {
        return new SimpleTemplateBuilderImpl().setOrigin(origin);
    }
}
