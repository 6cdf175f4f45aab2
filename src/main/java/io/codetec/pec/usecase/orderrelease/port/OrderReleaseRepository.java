/*
 * Abstract contract that ListOrderRelease and SetOrderReleaseStatus forward to. Approve and deny
 * both key on the invoiceId and both return an OrderReleaseStatus, so both decisions report their
 * outcome in the same type.
 */
package io.codetec.pec.usecase.orderrelease.port;

import io.codetec.pec.domain.entity.orderrelease.OrderRelease;
import io.codetec.pec.domain.entity.orderrelease.OrderReleaseStatus;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;

import java.math.BigDecimal;

/**
 * Port for listing orders awaiting release and approving or denying them.
 */
public abstract class OrderReleaseRepository {

    public abstract PageResponse<OrderRelease> listOrderRelease(SearchRequest searchRequest) throws Exception;

    public abstract OrderReleaseStatus approveOrderRelease(BigDecimal invoiceId) throws Exception;

    public abstract OrderReleaseStatus denyOrderRelease(BigDecimal invoiceId) throws Exception;
}
