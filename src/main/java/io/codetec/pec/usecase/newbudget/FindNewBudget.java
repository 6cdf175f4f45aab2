package io.codetec.pec.usecase.newbudget;

import io.codetec.pec.usecase.newbudget.port.NewBudgetRepository;

import java.math.BigDecimal;

/**
 * Use case for a stored budget's report. It only delegates, so any check on the invoice id happens
 * in the port.
 */
public class FindNewBudget {

    private final NewBudgetRepository repository;

    public FindNewBudget(NewBudgetRepository repository) {
        this.repository = repository;
    }

    /**
     * Returns the report of the budget as a Base64 string.
     */
    public String findBudgetReport(BigDecimal invoiceId) throws Exception {
        return repository.findBudgetReport(invoiceId);
    }
}
