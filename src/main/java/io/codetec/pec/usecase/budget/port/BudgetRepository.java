/*
 * Abstract port behind FindBudget and ListBudget, covering listing, details, item pages and a
 * report for budgets.
 */
package io.codetec.pec.usecase.budget.port;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;

import java.math.BigDecimal;

/**
 * Port for reading the partner's budgets.
 */
public abstract class BudgetRepository {

    /**
     * Paged listing with rows as DynamicResponse.
     */
    public abstract PageResponse<DynamicResponse> listBudget(SearchRequest request) throws Exception;

    public abstract DynamicResponse findBudgetDetails(BigDecimal invoiceId) throws Exception;

    public abstract PageResponse<DynamicResponse> findBudgetItems(BigDecimal invoiceId, SearchRequest searchRequest) throws Exception;

    /**
     * Report content comes back as a String rather than as bytes.
     */
    public abstract String printReport(BigDecimal invoiceId) throws Exception;
}
