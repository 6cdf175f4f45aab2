package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import lombok.experimental.SuperBuilder;

/**
 * Template of a screen made with the screen builder.
 */
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public class BuilderScreenTemplate extends Template {

    public static BuilderScreenTemplateBuilder<?, ?> builder(OriginEnum origin) {
        // The origin is required to start; all the other fields come from Template.
        return new BuilderScreenTemplateBuilderImpl().setOrigin(origin);
    }
}
