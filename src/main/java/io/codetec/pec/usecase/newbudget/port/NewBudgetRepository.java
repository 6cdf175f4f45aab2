/*
 * Abstract contract that ListNewBudget, SaveNewBudget and FindNewBudget depend on. Each holds one
 * instance and forwards to it, so an implementation has to supply all five of these methods.
 */
package io.codetec.pec.usecase.newbudget.port;

import io.codetec.pec.domain.entity.newbudget.BudgetForm;
import io.codetec.pec.domain.entity.newbudget.SaveNewBudgetResponse;
import io.codetec.pec.domain.entity.neworder.CalculateShoppingCart;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Port for the new budget form, its pricing and its submission.
 */
public abstract class NewBudgetRepository {

    public abstract ArrayList<BudgetForm> listBudgetForm() throws Exception;

    /**
     * idField selects the form field whose options are wanted; ListNewBudget.listBudgetFormOptions
     * passes it through unchanged.
     */
    public abstract ArrayList<KeyValue> listBudgetFormOptions(BigDecimal idField) throws Exception;

    public abstract CalculateShoppingCart calculateBudget(ShoppingCart shoppingCart) throws Exception;

    public abstract SaveNewBudgetResponse sendNewBudget(ShoppingCart shoppingCart) throws Exception;

    public abstract String findBudgetReport(BigDecimal invoiceId) throws Exception;
}
