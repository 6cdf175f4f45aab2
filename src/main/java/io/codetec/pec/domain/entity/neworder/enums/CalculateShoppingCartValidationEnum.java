package io.codetec.pec.domain.entity.neworder.enums;

/**
 * Kind of a shopping cart validation.
 */
public enum CalculateShoppingCartValidationEnum {
    WARNING,
    BLOCKED,
    ERROR,
    /**
     * A separate kind for carts checked outside the allowed order time.
     */
    INVALID_TIME
}
