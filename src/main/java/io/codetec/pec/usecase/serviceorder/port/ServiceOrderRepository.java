/*
 * Abstract contract that FindServiceOrder, ListServiceOrder and SaveServiceOrder forward to. The
 * methods taking id share that parameter with findTemplateById, while the detail and item reads
 * take a serviceOrderId. Both are BigDecimal, so passing one where the other belongs is not caught
 * by the compiler.
 */
package io.codetec.pec.usecase.serviceorder.port;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrder;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderForm;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderResponse;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderTemplate;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Port for service orders: templates and their form, series and product lookups, saving, and the
 * partner's orders.
 */
public abstract class ServiceOrderRepository {

    public abstract ArrayList<ServiceOrderTemplate> listTemplates() throws Exception;

    public abstract ArrayList<ServiceOrderForm> listFormFields(BigDecimal id) throws Exception;

    public abstract ArrayList<KeyValue> listOptions(BigDecimal id, BigDecimal idField) throws Exception;

    /**
     * Returns a single template for the same id that the other template lookups take.
     */
    public abstract ServiceOrderTemplate findTemplateById(BigDecimal id) throws Exception;

    public abstract PageResponse<DynamicResponse> listSeries(BigDecimal id, SearchRequest request) throws Exception;

    public abstract PageResponse<DynamicResponse> listProducts(BigDecimal id, SearchRequest request) throws Exception;

    /**
     * Receives the ServiceOrder as the caller built it; the response type is separate from the
     * DynamicResponse used when reading orders back.
     */
    public abstract ServiceOrderResponse save(ServiceOrder serviceOrder) throws Exception;

    public abstract PageResponse<DynamicResponse> listServiceOrder(SearchRequest request) throws Exception;

    public abstract DynamicResponse findServiceOrderDetails(BigDecimal serviceOrderId) throws Exception;

    public abstract PageResponse<DynamicResponse> findServiceOrderItems(BigDecimal serviceOrderId, SearchRequest request) throws Exception;
}
