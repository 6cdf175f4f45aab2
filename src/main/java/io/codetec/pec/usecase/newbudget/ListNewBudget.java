/*
 * Use case that exposes the new-budget form. listBudgetForm returns the form's fields, and
 * listBudgetFormOptions returns the choices for one field. Both go straight to the injected
 * NewBudgetRepository, with no filtering or caching here.
 */
package io.codetec.pec.usecase.newbudget;

import io.codetec.pec.domain.entity.newbudget.BudgetForm;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.usecase.newbudget.port.NewBudgetRepository;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ListNewBudget {

    private final NewBudgetRepository repository;

    public ListNewBudget(NewBudgetRepository repository) {
        this.repository = repository;
    }

    public ArrayList<BudgetForm> listBudgetForm() throws Exception {
        return repository.listBudgetForm();
    }

    public ArrayList<KeyValue> listBudgetFormOptions(BigDecimal idField) throws Exception {
        return repository.listBudgetFormOptions(idField);
    }
}
