/*
 * Abstract contract that FindOrder and ListOrder forward to. The invoiceId-keyed methods read one
 * order, while listOrder pages across orders.
 */
package io.codetec.pec.usecase.order.port;

import io.codetec.pec.domain.entity.order.OrderStatus;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Port for reading the partner's orders.
 */
public abstract class OrderRepository {

    public abstract PageResponse<DynamicResponse> listOrder(SearchRequest request) throws Exception;

    public abstract DynamicResponse findOrderDetails(BigDecimal invoiceId) throws Exception;

    public abstract PageResponse<DynamicResponse> findOrderItems(BigDecimal invoiceId, SearchRequest searchRequest) throws Exception;

    public abstract ArrayList<OrderStatus> findOrderStatus(BigDecimal invoiceId) throws Exception;

    /**
     * ListOrder.printReport documents this result as a Base64 string, so an implementation has to
     * return the encoded report rather than raw bytes.
     */
    public abstract String printReport(BigDecimal invoiceId, BigDecimal reportId) throws Exception;
}
