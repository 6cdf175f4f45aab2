/*
 * Pairs a validation kind from CalculateShoppingCartValidationEnum with its message text;
 * builder(validation, message) sets both, getters read them, and lists of these are carried by
 * cart calculation and order save results.
 */
package io.codetec.pec.domain.entity.neworder;

import io.codetec.pec.domain.entity.neworder.enums.CalculateShoppingCartValidationEnum;

import lombok.Builder;
import lombok.Getter;

/**
 * One validation of a shopping cart: its kind and message.
 */
@Getter
@Builder(builderMethodName = "", setterPrefix = "set")
public class CalculateShoppingCartValidation {

    private CalculateShoppingCartValidationEnum validation;

    private String message;

    public static CalculateShoppingCartValidationBuilder builder(CalculateShoppingCartValidationEnum validation, String message) {
        return new CalculateShoppingCartValidationBuilder().setValidation(validation).setMessage(message);
    }
}
