package io.codetec.pec.domain.entity.order;

import lombok.Builder;

/**
 * Time window ("HH:MM") in which orders may be sent, and whether now is inside it.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class OrderTime {

    private Boolean validTime;

    private String start;

    private String end;

    public static OrderTimeBuilder builder(Boolean validTime) {
        // validTime is required to start; start and end may stay null.
        return new OrderTimeBuilder().setValidTime(validTime);
    }
}
