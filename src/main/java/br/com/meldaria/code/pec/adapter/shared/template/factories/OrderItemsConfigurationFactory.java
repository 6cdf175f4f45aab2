/*
 * Builds the order-items template for a given origin from fields alone, without reading any
 * configuration row: the items injector's fields followed by the dynamic fields found for the
 * origin and id.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.code.pec.application.order.inject.OrderItemsFieldsInjector;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.OrderItemsTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderItemsConfigurationFactory extends ConfigurationTemplateFactory {

    private OriginEnum origin;

    public OrderItemsConfigurationFactory(OriginEnum origin) {
        this.origin = origin;
    }

    @Override
    public OrderItemsTemplate buildTemplate(BigDecimal id) {

        List<DynamicField> fields = buildFields(id);

        return OrderItemsTemplate
                .builder(this.origin)
                .setFields(fields)
                .build();
    }


    private List<DynamicField> buildFields(BigDecimal id) {
        List<DynamicField> list = new ArrayList<>();

        OrderItemsFieldsInjector orderItemsFieldsInjector = new OrderItemsFieldsInjector();
        orderItemsFieldsInjector.init();

        list.addAll(orderItemsFieldsInjector.allDynamicField());

        // The origin's name must match a SkwOriginEnum constant, otherwise valueOf throws
        // IllegalArgumentException.
        list.addAll(new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id).findAll());

        return list;
    }

}
