/*
 * Use case that returns one page of orders awaiting release. It passes the SearchRequest to
 * OrderReleaseRepository and returns its PageResponse of OrderRelease unchanged.
 */
package io.codetec.pec.usecase.orderrelease;

import io.codetec.pec.domain.entity.orderrelease.OrderRelease;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.orderrelease.port.OrderReleaseRepository;

public class ListOrderRelease {

    private final OrderReleaseRepository repository;

    public ListOrderRelease(OrderReleaseRepository repository) {
        this.repository = repository;
    }

    public PageResponse<OrderRelease> listOrderRelease(SearchRequest searchRequest) throws Exception {
        return repository.listOrderRelease(searchRequest);
    }
}
