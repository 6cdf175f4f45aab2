package io.codetec.pec.domain.entity.neworder;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;

/**
 * Result of sending or saving an order: its id, warning validations and a message.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class SaveNewOrderInformation {

    private BigDecimal id;

    private BigDecimal orderId;

    /**
     * validations is null, not empty, when the builder does not set it. Only id is required.
     */
    private List<CalculateShoppingCartValidation> validations;

    private String message;

    public static SaveNewOrderInformationBuilder builder(BigDecimal id) {
        return new SaveNewOrderInformationBuilder().setId(id);
    }
}
