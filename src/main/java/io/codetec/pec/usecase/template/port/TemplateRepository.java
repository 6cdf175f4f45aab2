package io.codetec.pec.usecase.template.port;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.Template;

import java.math.BigDecimal;

/**
 * Port that builds the template of a configuration for an origin.
 */
public abstract class TemplateRepository {

    /**
     * Implementations build the template for the configuration and origin, as an instance of the
     * class that classOfT names.
     */
    public abstract <T extends Template> T findTemplate(BigDecimal idConfiguration, OriginEnum origin,
            Class<? extends Template> classOfT) throws Exception;
}
