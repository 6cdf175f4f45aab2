package io.codetec.pec.domain.entity.orderrelease;

import lombok.Builder;

/**
 * Release status of an order after it was approved or denied.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class OrderReleaseStatus {

    private String status;

    /**
     * Built only through this method, with the status given up front.
     */
    public static OrderReleaseStatusBuilder builder(String status) {
        return new OrderReleaseStatusBuilder().setStatus(status);
    }
}
