/*
 * Use case that prices and sends a new order built from a ShoppingCart through NewOrderRepository.
 * calculate and sendNewOrder are independent calls. sendNewOrder does not recompute the cart here,
 * so any pricing before sending is the caller's step.
 */
package io.codetec.pec.usecase.neworder;

import io.codetec.pec.domain.entity.neworder.CalculateShoppingCart;
import io.codetec.pec.domain.entity.neworder.SaveNewOrderInformation;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.usecase.neworder.port.NewOrderRepository;

public class SaveNewOrder {

    private final NewOrderRepository repository;

    public SaveNewOrder(NewOrderRepository repository) {
        this.repository = repository;
    }

    public CalculateShoppingCart calculate(ShoppingCart shoppingCart) throws Exception {
        return repository.calculate(shoppingCart);
    }

    public SaveNewOrderInformation sendNewOrder(ShoppingCart shoppingCart) throws Exception {
        return repository.sendNewOrder(shoppingCart);
    }
}
