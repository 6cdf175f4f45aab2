/*
 * Recalculates or saves changes to an existing order, passing the invoice id and the edited
 * ShoppingCart to EditOrderRepository.
 */
package io.codetec.pec.usecase.editorder;

import io.codetec.pec.domain.entity.neworder.CalculateShoppingCart;
import io.codetec.pec.domain.entity.neworder.SaveNewOrderInformation;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.usecase.editorder.port.EditOrderRepository;

import java.math.BigDecimal;

public class SaveEditOrder {

    private final EditOrderRepository repository;

    public SaveEditOrder(EditOrderRepository repository) {
        this.repository = repository;
    }

    /**
     * Persists the cart against invoiceId and returns the SaveNewOrderInformation result type
     * shared with new orders.
     */
    public SaveNewOrderInformation saveEditOrder(BigDecimal invoiceId, ShoppingCart shoppingCart) throws Exception {
        return repository.saveEditOrder(invoiceId, shoppingCart);
    }

    /**
     * Returns a CalculateShoppingCart for the edited cart; nothing in this method stores it.
     */
    public CalculateShoppingCart calculateEditOrder(BigDecimal invoiceId, ShoppingCart shoppingCart) throws Exception {
        return repository.calculateEditOrder(invoiceId, shoppingCart);
    }
}
