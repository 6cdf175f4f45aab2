/*
 * Abstract contract that ValidateNewOrder forwards to. latePayment takes no cart, while
 * deliveryForecast and limit read the ShoppingCart, and limit also reads an amount.
 */
package io.codetec.pec.usecase.neworder.port;

import io.codetec.pec.domain.entity.neworder.CalculateShoppingCartValidation;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;

import java.math.BigDecimal;

/**
 * Port for the individual checks of a new order.
 */
public abstract class NewOrderValidationsRepository {

    public abstract String deliveryForecast(ShoppingCart shoppingCart) throws Exception;

    public abstract CalculateShoppingCartValidation latePayment() throws Exception;

    public abstract CalculateShoppingCartValidation limit(ShoppingCart shoppingCart, BigDecimal amount) throws Exception;
}
