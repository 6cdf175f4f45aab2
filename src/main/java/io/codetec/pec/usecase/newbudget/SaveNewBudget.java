/*
 * Use case for pricing and submitting a new budget built from a ShoppingCart. calculateBudget
 * returns the repository's computed cart, and sendNewBudget returns its save response. Neither
 * call runs the other, so any pricing before submission is up to the caller.
 */
package io.codetec.pec.usecase.newbudget;

import io.codetec.pec.domain.entity.newbudget.SaveNewBudgetResponse;
import io.codetec.pec.domain.entity.neworder.CalculateShoppingCart;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.usecase.newbudget.port.NewBudgetRepository;

public class SaveNewBudget {

    private final NewBudgetRepository repository;

    public SaveNewBudget(NewBudgetRepository repository) {
        this.repository = repository;
    }

    public CalculateShoppingCart calculateBudget(ShoppingCart shoppingCart) throws Exception {
        return repository.calculateBudget(shoppingCart);
    }

    public SaveNewBudgetResponse sendNewBudget(ShoppingCart shoppingCart) throws Exception {
        return repository.sendNewBudget(shoppingCart);
    }
}
