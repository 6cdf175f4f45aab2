/*
 * Builds a fixed template for service-order products. Unlike the other factories it ignores the id
 * and takes no origin, always using SERVICE_ORDER_PRODUCTS and the field set that a new
 * ServiceOrderProductInjector supplies.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.application.serviceorder.inject.ServiceOrderProductInjector;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.SimpleTemplate;
import io.codetec.pec.domain.entity.template.Template;

import java.math.BigDecimal;

public class ServiceOrderProductConfigurationTemplateFactory extends ConfigurationTemplateFactory {
    @Override
    public Template buildTemplate(BigDecimal id) {
        return SimpleTemplate.builder(OriginEnum.SERVICE_ORDER_PRODUCTS)
                .setFields(new ServiceOrderProductInjector().allDynamicField())
                .build();
    }
}
