/*
 * Looks up templates by choosing a configuration factory for the origin and asking it to build the
 * template with the given configuration id.
 */
package br.com.meldaria.code.pec.adapter.skw.template;

import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactoryMaker;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.Template;
import io.codetec.pec.usecase.template.port.TemplateRepository;

import java.math.BigDecimal;

public class SkwTemplateRepositoryImpl extends TemplateRepository {

    @Override
    public <T extends Template> T findTemplate(BigDecimal idConfiguration, OriginEnum origin, Class<? extends Template> classOfT) throws Exception {

        ConfigurationTemplateFactory factory = ConfigurationTemplateFactoryMaker.getFactory(origin);

        // This is an unchecked cast, and classOfT is never consulted. A template of another type
        // fails with ClassCastException only where the caller assigns the result.
        return (T) factory.buildTemplate(idConfiguration);
    }
}
