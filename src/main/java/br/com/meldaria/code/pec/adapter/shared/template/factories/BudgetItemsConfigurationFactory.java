/*
 * Builds the budget items template for the origin given at construction, carrying only the dynamic
 * fields found for that origin and id; unlike the budget factories, no settings are read from the
 * database here.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.BudgetItemsTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BudgetItemsConfigurationFactory extends ConfigurationTemplateFactory {

    private OriginEnum origin;

    public BudgetItemsConfigurationFactory(OriginEnum origin) {
        this.origin = origin;
    }

    @Override
    public BudgetItemsTemplate buildTemplate(BigDecimal id) {
        List<DynamicField> fields = buildFields(id);
        return BudgetItemsTemplate.builder(origin)
                .setFields(fields)
                .build();
    }

    private List<DynamicField> buildFields(BigDecimal id) {
        List<DynamicField> list = new ArrayList<>();
        // The origin's text must name a SkwOriginEnum constant, or valueOf throws
        // IllegalArgumentException out of buildTemplate; the fields are copied into a fresh list.
        list.addAll(new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id).findAll());
        return list;
    }

}
