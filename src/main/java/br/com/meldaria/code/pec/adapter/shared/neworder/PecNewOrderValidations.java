/*
 * Runs the checks that gate a new order and collects them as CalculateShoppingCartValidation
 * results for the shopping cart. build() calls the order limit, delivery point credit limit, late
 * payment and time window checks in that order, and each one appends to the shared validations
 * list. The limit, credit limit and time checks also set blockOrder, which isBlockOrder() exposes
 * after build(). The order limit and late payment checks try the custom repository first and fall
 * back to the standard repository when it throws CustomDefaultResponseException.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.neworder.CustomNewOrderValidationsRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.neworder.SkwNewOrderValidationsRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.neworder.address.helper.DeliveryAddressHelper;
import br.com.meldaria.code.pec.authentication.PecAuth;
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
import io.codetec.pec.usecase.neworder.ValidateNewOrder;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class PecNewOrderValidations {
    private ShoppingCart shoppingCart;
    private BigDecimal amount;

    private List<CalculateShoppingCartValidation> validations;
    private boolean blockOrder;

    /**
     * blockOrder starts false, and the only assignments to it set it to true, so once blocked it
     * stays blocked.
     */
    public PecNewOrderValidations(ShoppingCart shoppingCart, BigDecimal amount) {
        this.shoppingCart = shoppingCart;
        this.amount = amount;
        this.blockOrder = false;
        this.validations = new ArrayList<>();
    }

    /**
     * Each call appends to the same list, so a second call returns the validations repeated.
     */
    public List<CalculateShoppingCartValidation> build() {
        limit();
        creditLimit();
        latePayment();
        time();

        return validations;
    }

    /**
     * Only the custom repository is asked. If it throws CustomDefaultResponseException or fails in
     * any other way, the result is null.
     */
    public String deliveryForecast() {
        try {
            CustomNewOrderValidationsRepositoryImpl customNewOrderRepositoryImpl = new CustomNewOrderValidationsRepositoryImpl();
            ValidateNewOrder validateNewOrder = new ValidateNewOrder(customNewOrderRepositoryImpl);

            String deliveryForecast = null;

            try {
                deliveryForecast = validateNewOrder.deliveryForecast(this.shoppingCart);
            } catch (CustomDefaultResponseException e) {

            }

            return deliveryForecast;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Any failure other than the fallback exception still blocks the order, so this check fails
     * closed, while latePayment only prints the error.
     */
    private void limit() {
        try {
            SkwNewOrderValidationsRepositoryImpl skwNewOrderValidationsRepositoryImpl = new SkwNewOrderValidationsRepositoryImpl();
            CustomNewOrderValidationsRepositoryImpl customNewOrderRepositoryImpl = new CustomNewOrderValidationsRepositoryImpl();
            ValidateNewOrder validateNewOrder = null;
            CalculateShoppingCartValidation limitValidation;

            try {
                validateNewOrder = new ValidateNewOrder(customNewOrderRepositoryImpl);
                limitValidation = validateNewOrder.limit(this.shoppingCart, this.amount);
            } catch (CustomDefaultResponseException e) {
                validateNewOrder = new ValidateNewOrder(skwNewOrderValidationsRepositoryImpl);
                limitValidation = validateNewOrder.limit(this.shoppingCart, this.amount);
            }

            if (limitValidation != null) {
                this.blockOrder = true;
                this.validations.add(limitValidation);
            }
        } catch (Exception e) {
            this.blockOrder = true;
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the delivery address id is at least 1 and the helper reports that contact
     * addresses are in use. The address is looked up for the current user and contact, and a null
     * credit limit skips the check.
     */
    private void creditLimit() {
        DeliveryAddressHelper deliveryAddressHelper = new DeliveryAddressHelper();
        if (BigDecimal.ONE.compareTo(this.shoppingCart.getIdDeliveryAddress()) <= 0 && deliveryAddressHelper.useContactAddress()) {
            Address address = deliveryAddressHelper.findDeliveryContact(PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdContact(), this.shoppingCart.getIdDeliveryAddress());
            BigDecimal limit = address.getCreditLimit();
            if (limit != null) {
                BigDecimal available = limit;
                available = available.add(this.amount);

                if (this.amount.compareTo(available) == 1) {
                    this.blockOrder = true;
                    this.validations.add(CalculateShoppingCartValidation.builder(CalculateShoppingCartValidationEnum.BLOCKED, "Limite de crédito excedido para o ponto de entrega selecionado.").build());
                }
            }
        }
    }

    /**
     * A late payment result is added as a validation but never sets blockOrder, so it cannot stop
     * the order by itself.
     */
    private void latePayment() {
        try {
            SkwNewOrderValidationsRepositoryImpl skwNewOrderValidationsRepositoryImpl = new SkwNewOrderValidationsRepositoryImpl();
            CustomNewOrderValidationsRepositoryImpl customNewOrderRepositoryImpl = new CustomNewOrderValidationsRepositoryImpl();
            ValidateNewOrder validateNewOrder = null;
            CalculateShoppingCartValidation lateValidation;

            try {
                validateNewOrder = new ValidateNewOrder(customNewOrderRepositoryImpl);
                lateValidation = validateNewOrder.latePayment();
            } catch (CustomDefaultResponseException e) {
                validateNewOrder = new ValidateNewOrder(skwNewOrderValidationsRepositoryImpl);
                lateValidation = validateNewOrder.latePayment();
            }

            if (lateValidation != null) {
                this.validations.add(lateValidation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the current hour value with HRENVINI and HRENVFIM from the latest settings row. A
     * null bound leaves that side open, and being before the start or after the end adds
     * INVALID_TIME and blocks the order. Errors are only printed, so the order stays allowed, and
     * the JDBC wrapper and session are closed in finally.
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

                if ((hrEnvIni != null && hrNow.compareTo(hrEnvIni) < 0) || (hrEnvFim != null && hrNow.compareTo(hrEnvFim) > 0)) {
                    valid = false;
                    message = "Pedido não pode ser gerado fora do horário limite";
                    this.blockOrder = true;
                    this.validations.add(CalculateShoppingCartValidation.builder(CalculateShoppingCartValidationEnum.INVALID_TIME, message).build());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
    }

    /**
     * Meaningful only after build(), since the checks that set the flag run there.
     */
    public boolean isBlockOrder() {
        return this.blockOrder;
    }

}
