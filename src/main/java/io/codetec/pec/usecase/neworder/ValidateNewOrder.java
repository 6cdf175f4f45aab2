/*
 * Use case that runs the individual new-order checks through NewOrderValidationsRepository rather
 * than NewOrderRepository. deliveryForecast returns a String for a cart, latePayment takes no
 * input, and limit takes the cart plus an amount. Each returns its repository result unchanged.
 */
package io.codetec.pec.usecase.neworder;

import io.codetec.pec.domain.entity.neworder.CalculateShoppingCartValidation;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.usecase.neworder.port.NewOrderValidationsRepository;

import java.math.BigDecimal;

public class ValidateNewOrder {

    private final NewOrderValidationsRepository repository;

    public ValidateNewOrder(NewOrderValidationsRepository repository) {
        this.repository = repository;
    }

    public String deliveryForecast(ShoppingCart shoppingCart) throws Exception {
        return repository.deliveryForecast(shoppingCart);
    }

    public CalculateShoppingCartValidation latePayment() throws Exception {
        return repository.latePayment();
    }

    public CalculateShoppingCartValidation limit(ShoppingCart shoppingCart, BigDecimal amount) throws Exception {
        return repository.limit(shoppingCart, amount);
    }
}
