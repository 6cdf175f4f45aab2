/*
 * One step of a status history, created only through the static builder, which sets its order
 * value first.
 */
package io.codetec.pec.domain.entity.order;

import lombok.Builder;

/**
 * One step of an order's status history.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class OrderStatus {

    private Integer order;

    private String title;

    private String rule;

    private Boolean isCurrent;

    private String fixedStatus;

    /**
     * Title, rule and the other fields are optional setters on the returned builder.
     */
    public static OrderStatusBuilder builder(Integer order) {
        return new OrderStatusBuilder().setOrder(order);
    }
}
