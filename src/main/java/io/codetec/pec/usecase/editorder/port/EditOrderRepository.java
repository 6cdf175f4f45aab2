/*
 * Abstract port behind FindEditOrder and SaveEditOrder; it reuses the new-order types for
 * calculation and save results.
 */
package io.codetec.pec.usecase.editorder.port;

import io.codetec.pec.domain.entity.editorder.EditShoppingCart;
import io.codetec.pec.domain.entity.neworder.CalculateShoppingCart;
import io.codetec.pec.domain.entity.neworder.SaveNewOrderInformation;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;

import java.math.BigDecimal;

/**
 * Port for loading, recalculating and saving an existing order.
 */
public abstract class EditOrderRepository {

    /**
     * The parameter is named id here but receives invoiceId from FindEditOrder.
     */
    public abstract EditShoppingCart findEditOrder(BigDecimal id) throws Exception;

    public abstract SaveNewOrderInformation saveEditOrder(BigDecimal invoiceId, ShoppingCart shoppingCart) throws Exception;

    /**
     * Same inputs as saveEditOrder, returning the calculated cart instead of save information.
     */
    public abstract CalculateShoppingCart calculateEditOrder(BigDecimal invoiceId, ShoppingCart shoppingCart) throws Exception;
}
