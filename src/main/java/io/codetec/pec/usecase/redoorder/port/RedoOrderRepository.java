package io.codetec.pec.usecase.redoorder.port;

import io.codetec.pec.domain.entity.redoorder.RedoShoppingCart;

import java.math.BigDecimal;

/**
 * Port for loading an existing order as a cart to be placed again.
 */
public abstract class RedoOrderRepository {

    /**
     * Returns a cart rather than an order, so it can be placed again.
     */
    public abstract RedoShoppingCart findRedoOrder(BigDecimal idOrder) throws Exception;
}
