/*
 * Lists budgets page by page and fetches a budget report through BudgetRepository, each method
 * being a single delegating call.
 */
package io.codetec.pec.usecase.budget;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.budget.port.BudgetRepository;

import java.math.BigDecimal;

public class ListBudget {

    private final BudgetRepository repository;

    public ListBudget(BudgetRepository repository) {
        this.repository = repository;
    }

    /**
     * Rows come as DynamicResponse, so their fields depend on the repository rather than on a
     * fixed type.
     */
    public PageResponse<DynamicResponse> listBudget(SearchRequest request) throws Exception {
        return repository.listBudget(request);
    }

    /**
     * Returns the report of the budget as a Base64 string.
     */
    public String printReport(BigDecimal invoiceId) throws Exception {
        // Only the id is passed; the repository decides what the report holds.
        return repository.printReport(invoiceId);
    }
}
