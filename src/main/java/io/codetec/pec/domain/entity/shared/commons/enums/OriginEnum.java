package io.codetec.pec.domain.entity.shared.commons.enums;

/**
 * Screen or listing a configured field, search or template belongs to.
 */
public enum OriginEnum {

    /**
     * Used as the origin key of fields, values, searches and templates across the domain.
     */
    SERVICE_ORDER,
    SERVICE_ORDER_SERIES,
    SERVICE_ORDER_PRODUCTS,
    SERVICE_ORDER_DETAILS,
    SERVICE_ORDER_ITEMS,
    FINANCIAL,
    BUILDER_SCREEN,
    ORDER,
    ORDER_DETAILS,
    ORDER_ITEMS,
    BUDGET,
    BUDGET_DETAILS,
    BUDGET_ITEMS,
    NEW_ORDER,
    NEW_ORDER_PRODUCTS,
    EDIT_ORDER_PRODUCTS,
    REDO_ORDER_PRODUCTS
}
