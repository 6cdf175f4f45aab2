package br.com.meldaria.code.pec.adapter.custom.neworder.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

import io.codetec.pec.domain.entity.neworder.CalculateShoppingCartValidation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of a custom module that sent (or priced) a new order: the NUNOTA of the CabecalhoNota it
 * created, the module's own validations and a message for the user.
 */
public class PecCustomNewOrderResponse extends PecCustomModel {

    private BigDecimal id;
    private List<CalculateShoppingCartValidation> validations;
    private String message;

    /**
     * The id must be the NUNOTA of an existing CabecalhoNota; the repository reads VLRNOTA from it.
     */
    public PecCustomNewOrderResponse(PecCustomContext<PecCustomNewOrderResponse> ctx, BigDecimal id) {
        super(ctx);
        this.id = id;
    }

    /**
     * Same as the two-argument constructor, plus the message for the user. Validations still start
     * null.
     */
    public PecCustomNewOrderResponse(PecCustomContext<PecCustomNewOrderResponse> ctx, BigDecimal id, String message) {
        super(ctx);
        this.id = id;
        this.message = message;
    }

    /**
     * Adds one validation; the list is created on first use, so getValidations stays null until
     * then.
     */
    public void addValidation(CalculateShoppingCartValidation validation) {
        if (validations == null) {
            validations = new ArrayList<>();
        }
        validations.add(validation);
    }

    public BigDecimal getId() {
        return id;
    }

    /**
     * A replaced id must still be the NUNOTA of an existing CabecalhoNota, since VLRNOTA is read
     * from it.
     */
    public void setId(BigDecimal id) {
        this.id = id;
    }

    public List<CalculateShoppingCartValidation> getValidations() {
        return validations;
    }

    /**
     * Replaces any validations added before. The list is kept by reference, so later addValidation
     * calls add to it.
     */
    public void setValidations(List<CalculateShoppingCartValidation> validations) {
        this.validations = validations;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
