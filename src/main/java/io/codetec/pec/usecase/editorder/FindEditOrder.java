/*
 * Loads an existing order as an EditShoppingCart for editing, via EditOrderRepository.
 */
package io.codetec.pec.usecase.editorder;

import io.codetec.pec.domain.entity.editorder.EditShoppingCart;
import io.codetec.pec.usecase.editorder.port.EditOrderRepository;

import java.math.BigDecimal;

public class FindEditOrder {

    private final EditOrderRepository repository;

    public FindEditOrder(EditOrderRepository repository) {
        this.repository = repository;
    }

    /**
     * Named findOrderDetails but calls the repository's findEditOrder with invoiceId.
     */
    public EditShoppingCart findOrderDetails(BigDecimal invoiceId) throws Exception {
        return repository.findEditOrder(invoiceId);
    }
}
