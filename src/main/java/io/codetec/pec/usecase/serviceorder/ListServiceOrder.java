/*
 * Use case for the lookups a service-order screen needs, all forwarded to ServiceOrderRepository.
 * It covers the paged list of existing service orders, the templates, and, for a template id, its
 * form fields, field options, series and products. Paged lookups take a SearchRequest; the others
 * return a whole list.
 */
package io.codetec.pec.usecase.serviceorder;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderForm;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderTemplate;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.serviceorder.port.ServiceOrderRepository;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ListServiceOrder {

    private final ServiceOrderRepository repository;

    public ListServiceOrder(ServiceOrderRepository repository) {
        this.repository = repository;
    }

    public PageResponse<DynamicResponse> listServiceOrder(SearchRequest request) throws Exception {
        return repository.listServiceOrder(request);
    }

    public ArrayList<ServiceOrderTemplate> listTemplates() throws Exception {
        return repository.listTemplates();
    }

    public ArrayList<ServiceOrderForm> listFormFields(BigDecimal id) throws Exception {
        return repository.listFormFields(id);
    }

    /**
     * idField picks one of the fields returned by listFormFields for the same id.
     */
    public ArrayList<KeyValue> listOptions(BigDecimal id, BigDecimal idField) throws Exception {
        return repository.listOptions(id, idField);
    }

    /**
     * Series and products are paged like the order list, so large lookups arrive one page at a
     * time.
     */
    public PageResponse<DynamicResponse> listSeries(BigDecimal id, SearchRequest request) throws Exception {
        return repository.listSeries(id, request);
    }

    public PageResponse<DynamicResponse> listProducts(BigDecimal id, SearchRequest request) throws Exception {
        return repository.listProducts(id, request);
    }
}
