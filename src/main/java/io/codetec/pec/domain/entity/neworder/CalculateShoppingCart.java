package io.codetec.pec.domain.entity.neworder;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;

/**
 * Result of pricing a shopping cart: total amount, validations and whether the order is blocked.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class CalculateShoppingCart {

    private BigDecimal amount;

    private List<CalculateShoppingCartValidation> validations;

    /**
     * This is a primitive, so if the builder leaves it unset it is false and the order is not
     * blocked.
     */
    private boolean blockOrder;

    private String deliveryForecast;

    public static CalculateShoppingCartBuilder builder(BigDecimal amount) {
        return new CalculateShoppingCartBuilder().setAmount(amount);
    }
}
