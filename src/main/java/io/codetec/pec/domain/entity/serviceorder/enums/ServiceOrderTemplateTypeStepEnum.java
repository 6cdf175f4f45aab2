package io.codetec.pec.domain.entity.serviceorder.enums;

/**
 * How a service order step is shown: as a list to choose from or as a form.
 */
public enum ServiceOrderTemplateTypeStepEnum {
    LIST,
    FORM
}
