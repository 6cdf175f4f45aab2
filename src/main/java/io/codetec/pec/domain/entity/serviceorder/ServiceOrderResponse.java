package io.codetec.pec.domain.entity.serviceorder;

import java.math.BigDecimal;

import lombok.Builder;

/**
 * Number of the service order that was saved.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class ServiceOrderResponse {

    private BigDecimal id;

    /**
     * Built from the id of the saved service order, which is its only field.
     */
    public static ServiceOrderResponseBuilder builder(BigDecimal id) {
        return new ServiceOrderResponseBuilder().setId(id);
    }
}
