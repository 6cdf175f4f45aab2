/*
 * Use case for the lists a new-order screen needs: a paged product search, addresses, negotiation
 * types, categories, and required filters with their options. Each method delegates directly to
 * one NewOrderRepository method, so paging, sorting and filtering all come from the SearchRequest
 * as the implementation handles it.
 */
package io.codetec.pec.usecase.neworder;

import io.codetec.pec.domain.entity.neworder.Address;
import io.codetec.pec.domain.entity.neworder.products.RequiredFilter;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.neworder.port.NewOrderRepository;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ListNewOrder {

    private final NewOrderRepository repository;

    public ListNewOrder(NewOrderRepository repository) {
        this.repository = repository;
    }

    public PageResponse<DynamicResponse> listProducts(SearchRequest request) throws Exception {
        return repository.listProducts(request);
    }

    public ArrayList<Address> listAddress() throws Exception {
        return repository.listAddress();
    }

    public ArrayList<KeyValue> listNegotiationTypes() throws Exception {
        return repository.listNegotiationTypes();
    }

    public ArrayList<KeyValue> listCategories() throws Exception {
        return repository.listCategories();
    }

    public ArrayList<RequiredFilter> listRequiredFilters() throws Exception {
        return repository.listRequiredFilters();
    }

    /**
     * Delegates to listRequiredFiltersOptios, the name the port declares, so renaming either side
     * means changing the other to match.
     */
    public ArrayList<KeyValue> listRequiredFiltersOptions(BigDecimal idField) throws Exception {
        return repository.listRequiredFiltersOptios(idField);
    }
}
