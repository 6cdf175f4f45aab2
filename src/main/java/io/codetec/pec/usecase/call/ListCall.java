/*
 * Returns a page of support calls selected by a SearchRequest, delegating the query to
 * CallRepository.
 */
package io.codetec.pec.usecase.call;

import io.codetec.pec.domain.entity.call.Call;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.call.port.CallRepository;

public class ListCall {

    private final CallRepository repository;

    public ListCall(CallRepository repository) {
        this.repository = repository;
    }

    /**
     * Paging and filters are read from searchRequest by the repository, not here.
     */
    public PageResponse<Call> listCall(SearchRequest searchRequest) throws Exception {
        return repository.listCall(searchRequest);
    }
}
