package io.codetec.pec.domain.entity.editorder;

import java.math.BigDecimal;

import lombok.Builder;

/**
 * Unit and quantity of a product already on the order being edited.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class EditOrderProductDetailInject {

    private String unity;

    private BigDecimal quantity;

    /**
     * Both unity and quantity are needed to start the builder.
     */
    public static EditOrderProductDetailInjectBuilder builder(String unity, BigDecimal quantity) {
        return new EditOrderProductDetailInjectBuilder().setUnity(unity).setQuantity(quantity);
    }
}
