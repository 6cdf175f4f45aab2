/*
 * Use case for the order list and order printouts through OrderRepository. listOrder pages the
 * orders by the SearchRequest. printReport takes both the invoiceId and a reportId and returns the
 * repository's string unchanged.
 */
package io.codetec.pec.usecase.order;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.order.port.OrderRepository;

import java.math.BigDecimal;

public class ListOrder {

    private final OrderRepository repository;

    public ListOrder(OrderRepository repository) {
        this.repository = repository;
    }

    public PageResponse<DynamicResponse> listOrder(SearchRequest request) throws Exception {
        return repository.listOrder(request);
    }

    /**
     * Returns the report of the order as a Base64 string.
     */
    public String printReport(BigDecimal invoiceId, BigDecimal reportId) throws Exception {
        return repository.printReport(invoiceId, reportId);
    }
}
