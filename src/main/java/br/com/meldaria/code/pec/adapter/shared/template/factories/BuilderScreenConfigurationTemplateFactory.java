/*
 * Builds the builder-screen template, whose only content is the dynamic fields found for the fixed
 * BUILDER_SCREEN origin and the given id.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.BuilderScreenTemplate;

import java.math.BigDecimal;

public class BuilderScreenConfigurationTemplateFactory extends ConfigurationTemplateFactory {

    private static OriginEnum ORIGIN = OriginEnum.BUILDER_SCREEN;

    @Override
    public BuilderScreenTemplate buildTemplate(BigDecimal id) {
        // Relies on BUILDER_SCREEN having a SkwOriginEnum constant of the same name; valueOf
        // throws IllegalArgumentException otherwise.
        PecDynamicFields dynamicFieldsHelper = new PecDynamicFields(SkwOriginEnum.valueOf(ORIGIN.toString()), id);
        return BuilderScreenTemplate.builder(OriginEnum.BUILDER_SCREEN).setFields(dynamicFieldsHelper.findAll()).build();
    }

}
