/*
 * Base type for the factories that ConfigurationTemplateFactoryMaker returns, each building a
 * Template for an id.
 */
package br.com.meldaria.code.pec.adapter.shared.template;

import io.codetec.pec.domain.entity.template.Template;

import java.math.BigDecimal;

public abstract class ConfigurationTemplateFactory {

	public abstract Template buildTemplate(BigDecimal id);

}
