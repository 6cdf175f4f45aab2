package io.codetec.pec.domain.entity.order.enums;

/**
 * Ways the portal can display the product list of an order.
 */
public enum ViewModeEnum {
    TABLE,
    CARD,
    LIST
}
