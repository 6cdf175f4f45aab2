/*
 * Supplies the order checks behind NewOrderValidationsRepository, each built new on every call.
 * The late-payment and purchase-limit checks each create a shared checker and return its
 * validation unchanged, and deliveryForecast returns null.
 */
package br.com.meldaria.code.pec.adapter.skw.neworder;

import br.com.meldaria.code.pec.adapter.shared.neworder.PecLatePayment;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecPurchaseLimit;

import io.codetec.pec.domain.entity.neworder.CalculateShoppingCartValidation;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.usecase.neworder.port.NewOrderValidationsRepository;

import java.math.BigDecimal;

public class SkwNewOrderValidationsRepositoryImpl extends NewOrderValidationsRepository {

    @Override
    public String deliveryForecast(ShoppingCart shoppingCart) throws Exception {
        return null;
    }

    @Override
    public CalculateShoppingCartValidation latePayment() throws Exception {
        PecLatePayment late = new PecLatePayment();
        CalculateShoppingCartValidation lateValidation = late.validate();
        return lateValidation;
    }

    @Override
    public CalculateShoppingCartValidation limit(ShoppingCart shoppingCart, BigDecimal amount) throws Exception {
        // The limit is looked up for the cart's payment method and checked against the amount
        // passed in, so the same cart can pass or fail depending on that amount.
        PecPurchaseLimit limit = new PecPurchaseLimit(shoppingCart.getIdPaymentMethod());
        CalculateShoppingCartValidation limitValidation = limit.calculateValidation(amount);
        return limitValidation;
    }
}
