/*
 * Use case for deciding an order release by invoiceId. approveOrderRelease and denyOrderRelease
 * each forward to the matching OrderReleaseRepository method and return the resulting
 * OrderReleaseStatus. Nothing here checks the order's current state first.
 */
package io.codetec.pec.usecase.orderrelease;

import io.codetec.pec.domain.entity.orderrelease.OrderReleaseStatus;
import io.codetec.pec.usecase.orderrelease.port.OrderReleaseRepository;

import java.math.BigDecimal;

public class SetOrderReleaseStatus {

    private final OrderReleaseRepository repository;

    public SetOrderReleaseStatus(OrderReleaseRepository repository) {
        this.repository = repository;
    }

    public OrderReleaseStatus approveOrderRelease(BigDecimal invoiceId) throws Exception {
        return repository.approveOrderRelease(invoiceId);
    }

    public OrderReleaseStatus denyOrderRelease(BigDecimal invoiceId) throws Exception {
        return repository.denyOrderRelease(invoiceId);
    }
}
