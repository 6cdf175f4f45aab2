/*
 * Use case for reading one existing order by its invoiceId through OrderRepository.
 * findOrderDetails returns a single dynamic record, findOrderItems returns a page of its items
 * shaped by the SearchRequest, and findOrderStatus returns the list of status entries. The three
 * calls share no state, so they can be issued in any order.
 */
package io.codetec.pec.usecase.order;

import io.codetec.pec.domain.entity.order.OrderStatus;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.order.port.OrderRepository;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FindOrder {

    private final OrderRepository repository;

    public FindOrder(OrderRepository repository) {
        this.repository = repository;
    }

    public DynamicResponse findOrderDetails(BigDecimal invoiceId) throws Exception {
        return repository.findOrderDetails(invoiceId);
    }

    public PageResponse<DynamicResponse> findOrderItems(BigDecimal invoiceId, SearchRequest searchRequest) throws Exception {
        return repository.findOrderItems(invoiceId, searchRequest);
    }

    public ArrayList<OrderStatus> findOrderStatus(BigDecimal invoiceId) throws Exception {
        return repository.findOrderStatus(invoiceId);
    }
}
