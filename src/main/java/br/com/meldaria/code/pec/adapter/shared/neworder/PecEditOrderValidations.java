/*
 * Collects the checks that decide whether an edited order may be submitted. build runs four checks
 * in a fixed order, and each appends its result to the shared validations list. Three of them also
 * set blockOrder, which callers read through isBlockOrder after build. The list is created once
 * per instance, so calling build twice appends every result again.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder;

import br.com.meldaria.code.pec.adapter.skw.neworder.address.helper.DeliveryAddressHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.TimeUtils;

import io.codetec.pec.domain.entity.neworder.Address;
import io.codetec.pec.domain.entity.neworder.CalculateShoppingCartValidation;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.domain.entity.neworder.enums.CalculateShoppingCartValidationEnum;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class PecEditOrderValidations {
    private DynamicVO invoiceVO;
    private ShoppingCart shoppingCart;
    private BigDecimal amount;
    private List<CalculateShoppingCartValidation> validations;
    /**
     * Set by the purchase limit, credit limit and time checks; the late-payment check adds a
     * validation without setting it.
     */
    private boolean blockOrder;

    public PecEditOrderValidations(DynamicVO invoiceVO, ShoppingCart shoppingCart, BigDecimal amount) {
        this.invoiceVO = invoiceVO;
        this.shoppingCart = shoppingCart;
        this.amount = amount;
        this.blockOrder = false;
        validations = new ArrayList<>();
    }

    public List<CalculateShoppingCartValidation> build() {
        limit();
        creditLimit();
        latePayment();
        time();

        return validations;
    }

    private void limit() {
        // Any non-null result from PecPurchaseLimit for the order amount blocks the order.
        PecPurchaseLimit limit = new PecPurchaseLimit(shoppingCart.getIdPaymentMethod());
        CalculateShoppingCartValidation limitValidation = limit.calculateValidation(amount);
        if (limitValidation != null) {
            blockOrder = true;
            validations.add(limitValidation);
        }
    }

    private void creditLimit() {
        DeliveryAddressHelper deliveryAddressHelper = new DeliveryAddressHelper();
        // Runs only for a delivery address id of at least 1 while contact addresses are in use. A
        // null id makes compareTo throw NullPointerException, which is not caught here and so
        // escapes build.
        if (BigDecimal.ONE.compareTo(shoppingCart.getIdDeliveryAddress()) <= 0
                && deliveryAddressHelper.useContactAddress()) {
            Address address = deliveryAddressHelper.findDeliveryContact(invoiceVO.asBigDecimal("PECUSU"),
                    invoiceVO.asBigDecimal("PECCTT"), shoppingCart.getIdDeliveryAddress());
            BigDecimal limit = address.getCreditLimit();
            if (limit != null) {
                // Example: a limit of 100 and an amount of 30 give available 130; 30 is not above
                // 130, so nothing is added. A null limit skips the check.
                BigDecimal available = limit;
                available = available.add(amount);

                if (amount.compareTo(available) == 1) {
                    blockOrder = true;
                    validations.add(CalculateShoppingCartValidation
                            .builder(CalculateShoppingCartValidationEnum.BLOCKED,
                                    "Limite de crédito excedido para o ponto de entrega selecionado.")
                            .build());
                }
            }
        }
    }

    private void latePayment() {
        // The late-payment result is added as returned, without a null check on anything but the
        // result itself.
        PecLatePayment late = new PecLatePayment();
        CalculateShoppingCartValidation lateValidation = late.validate();
        if (lateValidation != null) {
            validations.add(lateValidation);
        }
    }

    /**
     * Compares the current time, converted by formatDateToHour, with HRENVINI and HRENVFIM of the
     * newest PECNPD row; a time before the start or after the end blocks the order. A null bound
     * is ignored, and with no settings row there is no check. Any exception is printed, so no
     * validation is added.
     */
    private void time() {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;
        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            Boolean valid = true;
            String message = "";

            Timestamp now = TimeUtils.getNow();
            BigDecimal hrNow = br.com.meldaria.code.pec.utils.TimeUtils.formatDateToHour(now);

            JapeWrapper settingsDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
            DynamicVO settingsVO = settingsDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD)");
            if (settingsVO != null) {
                BigDecimal hrEnvIni = settingsVO.asBigDecimal("HRENVINI");
                BigDecimal hrEnvFim = settingsVO.asBigDecimal("HRENVFIM");

                if ((hrEnvIni != null && hrNow.compareTo(hrEnvIni) < 0)
                        || hrEnvFim != null && hrNow.compareTo(hrEnvFim) > 0) {
                    valid = false;
                    message = "Pedido não pode ser gerado fora do horário limite";

                    blockOrder = true;
                    validations.add(CalculateShoppingCartValidation.builder(
                            CalculateShoppingCartValidationEnum.INVALID_TIME, message).build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The JDBC session and the Jape session are closed even when the check fails.
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
    }

    public boolean isBlockOrder() {
        return blockOrder;
    }
}
