package io.codetec.pec.domain.entity.redoorder;

import java.math.BigDecimal;

import lombok.Builder;

/**
 * Unit and quantity of a product on the order being redone.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class RedoOrderProductDetailInject {

    private String unity;

    private BigDecimal quantity;

    /**
     * Both the unit and the quantity are required to start the builder.
     */
    public static RedoOrderProductDetailInjectBuilder builder(String unity, BigDecimal quantity) {
        return new RedoOrderProductDetailInjectBuilder().setUnity(unity).setQuantity(quantity);
    }
}
