/*
 * Enforces the minimum and maximum order value of a negotiation type. The constructor reads once
 * whether the check is enabled and which limits apply, and stores them in fields. validate then
 * throws when the amount is out of range, while calculateValidation returns a BLOCKED validation
 * with the same message, or null when the amount passes.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder;

import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.comercial.ComercialUtils;

import io.codetec.pec.domain.entity.neworder.CalculateShoppingCartValidation;
import io.codetec.pec.domain.entity.neworder.enums.CalculateShoppingCartValidationEnum;

import java.math.BigDecimal;

public class PecPurchaseLimit {

    private BigDecimal minimumValue;
    private BigDecimal maximumValue;
    private Boolean validationRequired;

    /**
     * Both lookups run at construction, so later changes to settings or limits are not seen by
     * this instance.
     */
    public PecPurchaseLimit(BigDecimal idPaymentMethod) {
        validationRequired = validationRequired();
        limits(idPaymentMethod);
    }

    public void validate(BigDecimal amount) throws Exception {

        if (!validationRequired) {
            return;
        }

        // Limits apply only when both are positive; e.g. min 0 or max null disables the check
        // entirely. A null minimum also disables the check.
        if (maximumValue == null || minimumValue == null || maximumValue.compareTo(BigDecimal.ZERO) != 1 || minimumValue.compareTo(BigDecimal.ZERO) != 1) {
            return;
        }

        // Bounds are inclusive. With min 100 and max 500, an amount of 100 or 500 passes, 99.99
        // throws the minimum message and 500.01 throws the maximum message.
        if (amount.compareTo(minimumValue) == -1) {
            throw new MGEModelException("Valor do pedido abaixo do mínimo permitido.");
        }

        if (amount.compareTo(maximumValue) == 1) {
            throw new MGEModelException("Valor do pedido acima do máximo permitido.");
        }
    }

    public CalculateShoppingCartValidation calculateValidation(BigDecimal amount) {

        if (!validationRequired) {
            return null;
        }

        String message = "";

        // Same rule as in validate: returning null here means no limit applies.
        if (maximumValue == null || minimumValue == null || maximumValue.compareTo(BigDecimal.ZERO) != 1 || minimumValue.compareTo(BigDecimal.ZERO) != 1) {
            return null;
        }

        // Below the minimum is checked first, so only one message is ever returned.
        if (amount.compareTo(minimumValue) == -1) {
            message = "Valor do pedido abaixo do mínimo permitido.";
        } else if (amount.compareTo(maximumValue) == 1) {
            message = "Valor do pedido acima do máximo permitido.";
        } else {
            return null;
        }

        return CalculateShoppingCartValidation.builder(CalculateShoppingCartValidationEnum.BLOCKED, message).build();
    }

    private boolean validationRequired() {
        JapeSession.SessionHandle hnd = null;
        try {

            hnd = JapeSession.open();

            JapeWrapper settingsDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
            // Uses the settings row with the highest CODNPD.
            DynamicVO settingsVO = settingsDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");

            return settingsVO.asBoolean("VALIDATOTALPED");

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            JapeSession.close(hnd);
        }
    }


    private void limits(BigDecimal idPaymentMethod) {

        JapeSession.SessionHandle hnd = null;

        try {

            hnd = JapeSession.open();

            // The limits come from the negotiation type record looked up by this id.
            DynamicVO configVO = ComercialUtils.getTipoNegociacao(idPaymentMethod);
            maximumValue = configVO.asBigDecimal("VENDAMAX");
            minimumValue = configVO.asBigDecimal("VENDAMIN");

        } catch (Exception e) {
            // Null limits make both validate and calculateValidation skip the check.
            maximumValue = null;
            minimumValue = null;
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }

    }
}
