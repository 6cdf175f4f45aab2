/*
 * Builds a generic template for the origin it is given. The dynamic fields for the id are fetched
 * under the adapter origin of the same name and set on a SimpleTemplate for that origin, without
 * setting a placeholder.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.SimpleTemplate;
import io.codetec.pec.domain.entity.template.Template;

import java.math.BigDecimal;

public class SimpleConfigurationTemplateFactory extends ConfigurationTemplateFactory {
    private OriginEnum origin;

    public SimpleConfigurationTemplateFactory(OriginEnum origin) {
        this.origin = origin;
    }

    @Override
    public Template buildTemplate(BigDecimal id) {
        // valueOf matches by name, so an origin with no same-named adapter constant throws here,
        // before the builder is reached.
        PecDynamicFields dynamicFieldsHelper = new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id);
        return SimpleTemplate.builder(origin)
                .setFields(dynamicFieldsHelper.findAll())
                .build();
    }
}
