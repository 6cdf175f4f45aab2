/*
 * Builds the service-order items template. buildTemplate gets the dynamic fields of the given id
 * from buildFields, then hands them and the placeholder to the items template builder for the
 * origin set in the constructor. Both steps read that one origin, so the fields and the template
 * always share it.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.ServiceOrderItemsTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ServiceOrderItemsConfigurationFactory extends ConfigurationTemplateFactory {
    private OriginEnum origin;
    private String placeholder;

    public ServiceOrderItemsConfigurationFactory(OriginEnum origin) {
        this.origin = origin;
    }

    @Override
    public ServiceOrderItemsTemplate buildTemplate(BigDecimal id) {
        List<DynamicField> fields = buildFields(id);
        return ServiceOrderItemsTemplate.builder(this.origin)
                                        .setFields(fields)
                                        .setPlaceholder(this.placeholder)
                                        .build();
    }

    private List<DynamicField> buildFields(BigDecimal id) {
        List<DynamicField> list = new ArrayList<>();
        // The name of the domain origin picks the adapter constant, so an unmatched name makes
        // valueOf throw before any template is built; findAll's results land in a new list owned
        // by this call.
        list.addAll(new PecDynamicFields(SkwOriginEnum.valueOf(this.origin.toString()), id).findAll());
        return list;
    }
}
