package io.codetec.pec.domain.entity.serviceorder;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;

/**
 * A service order template (reason) the partner can choose, with its attachment rules and steps.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class ServiceOrderTemplate {

    private BigDecimal id;

    private String description;

    /**
     * Boxed, so it is null when not set.
     */
    private Boolean enableAttach;

    /**
     * An array rather than a list; null when the builder leaves it unset.
     */
    private String[] fileTypes;

    private BigDecimal maximumFileSize;

    private List<ServiceOrderTemplateStep> steps;

    public static ServiceOrderTemplateBuilder builder(BigDecimal id) {
        return new ServiceOrderTemplateBuilder().setId(id);
    }
}
