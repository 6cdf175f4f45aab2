/*
 * Builds the service-order details template for one record. buildTemplate asks buildFields for the
 * dynamic fields of the given id, looked up under the origin chosen at construction. It then
 * passes those fields and the placeholder to the details template builder keyed by that same
 * origin. The origin is the only state the two methods share.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.ServiceOrderDetailsTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ServiceOrderDetailsConfigurationFactory extends ConfigurationTemplateFactory {
    private OriginEnum origin;
    private String placeholder;

    public ServiceOrderDetailsConfigurationFactory(OriginEnum origin) {
        this.origin = origin;
    }

    @Override
    public ServiceOrderDetailsTemplate buildTemplate(BigDecimal id) {
        List<DynamicField> fields = buildFields(id);
        return ServiceOrderDetailsTemplate.builder(this.origin)
                                          .setFields(fields)
                                          .setPlaceholder(this.placeholder)
                                          .build();
    }

    private List<DynamicField> buildFields(BigDecimal id) {
        List<DynamicField> list =  new ArrayList<>();
        // The domain origin is mapped to the adapter enum by its name, so valueOf throws
        // IllegalArgumentException when no constant of that name exists, and a null origin fails
        // on toString; the results are copied into a fresh mutable list.
        list.addAll(new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id).findAll());
        return list;
    }
}
