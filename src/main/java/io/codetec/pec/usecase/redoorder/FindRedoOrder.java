/*
 * Use case that loads an existing order as a RedoShoppingCart. Its findOrderDetails forwards the
 * invoiceId to RedoOrderRepository.findRedoOrder, where the same value is named idOrder.
 */
package io.codetec.pec.usecase.redoorder;

import io.codetec.pec.domain.entity.redoorder.RedoShoppingCart;
import io.codetec.pec.usecase.redoorder.port.RedoOrderRepository;

import java.math.BigDecimal;

public class FindRedoOrder {

    private final RedoOrderRepository repository;

    public FindRedoOrder(RedoOrderRepository repository) {
        this.repository = repository;
    }

    public RedoShoppingCart findOrderDetails(BigDecimal invoiceId) throws Exception {
        return repository.findRedoOrder(invoiceId);
    }
}
