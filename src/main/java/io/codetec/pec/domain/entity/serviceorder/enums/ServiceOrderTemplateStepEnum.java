package io.codetec.pec.domain.entity.serviceorder.enums;

/**
 * Steps a service order can go through, in the order they are shown.
 */
public enum ServiceOrderTemplateStepEnum {
    /**
     * Reordering the constants changes the order of values() and of ordinal().
     */
    SELECT_TEMPLATE,
    FORM,
    SELECT_PRODUCT,
    SELECT_SERIES
}
