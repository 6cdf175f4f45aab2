package io.codetec.pec.domain.entity.neworder;

import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;

/**
 * Shopping cart sent by the portal to price or place an order.
 */
@Getter
public class ShoppingCart {

    /**
     * No constructor, setter or builder sets these fields, so an instance made in code has all of
     * them null.
     */
    private List<CartItem> items;

    private List<KeyValue> filters;

    private List<KeyValue> budgetFields;

    private BigDecimal idDeliveryAddress;

    private BigDecimal idPaymentMethod;

    private String note;
}
