/*
 * Reads one budget's details and a page of its items through BudgetRepository; both results are
 * DynamicResponse values whose content is decided by the repository.
 */
package io.codetec.pec.usecase.budget;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.budget.port.BudgetRepository;

import java.math.BigDecimal;

public class FindBudget {

    private final BudgetRepository repository;

    public FindBudget(BudgetRepository repository) {
        this.repository = repository;
    }

    /**
     * The budget is keyed by a parameter named invoiceId, the same key findBudgetItems takes.
     */
    public DynamicResponse findBudgetDetails(BigDecimal invoiceId) throws Exception {
        return repository.findBudgetDetails(invoiceId);
    }

    /**
     * searchRequest controls which page of items is returned for that budget.
     */
    public PageResponse<DynamicResponse> findBudgetItems(BigDecimal invoiceId, SearchRequest searchRequest) throws Exception {
        return repository.findBudgetItems(invoiceId, searchRequest);
    }
}
