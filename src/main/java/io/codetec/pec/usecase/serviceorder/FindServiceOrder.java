/*
 * Use case for reading one service order by serviceOrderId through ServiceOrderRepository.
 * findServiceOrderDetails returns it as a single dynamic record, and findServiceOrderItems returns
 * a page of its items selected by the SearchRequest. The two calls are independent and keep no
 * state here.
 */
package io.codetec.pec.usecase.serviceorder;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.serviceorder.port.ServiceOrderRepository;

import java.math.BigDecimal;

public class FindServiceOrder {

    private final ServiceOrderRepository repository;

    public FindServiceOrder(ServiceOrderRepository repository) {
        this.repository = repository;
    }

    public DynamicResponse findServiceOrderDetails(BigDecimal serviceOrderId) throws Exception {
        return repository.findServiceOrderDetails(serviceOrderId);
    }

    public PageResponse<DynamicResponse> findServiceOrderItems(BigDecimal serviceOrderId, SearchRequest request) throws Exception {
        return repository.findServiceOrderItems(serviceOrderId, request);
    }
}
