/*
 * Forwards the configuration id, origin and class token to TemplateRepository.findTemplate and
 * returns its result. T comes from the caller's target type, and classOfT accepts any Template
 * subclass, so this method does not require the two to match.
 */
package io.codetec.pec.usecase.template;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.Template;
import io.codetec.pec.usecase.template.port.TemplateRepository;

import java.math.BigDecimal;

/**
 * Finds the template of a configuration for an origin.
 */
public class FindTemplate {

    private final TemplateRepository repository;

    public FindTemplate(TemplateRepository repository) {
        this.repository = repository;
    }

    public <T extends Template> T findTemplate(BigDecimal idConfiguration, OriginEnum origin,
            Class<? extends Template> classOfT) throws Exception {
        return repository.findTemplate(idConfiguration, origin, classOfT);
    }
}
