/*
 * Records the outcome of a shopping cart check as a CalculateShoppingCartValidationEnum value plus
 * a message, both fixed at construction and bound to a PecCustomContext through the PecCustomModel
 * parent.
 */
package br.com.meldaria.code.pec.adapter.custom.neworder.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

import io.codetec.pec.domain.entity.neworder.enums.CalculateShoppingCartValidationEnum;

public class PecShoppingCartValidation extends PecCustomModel {

    private CalculateShoppingCartValidationEnum validation;
    /**
     * Text that accompanies the validation value; the constructor stores whatever it is given,
     * including null.
     */
    private String message;

    public PecShoppingCartValidation(PecCustomContext<PecShoppingCartValidation> ctx, CalculateShoppingCartValidationEnum validation, String message) {
        super(ctx);
        this.validation = validation;
        this.message = message;
    }

    public CalculateShoppingCartValidationEnum getValidation() {
        return validation;
    }

    public String getMessage() {
        return message;
    }
}
