/*
 * Reloads a stored order as a cart for editing, combining its note, payment method, delivery
 * address, dynamic item rows and filters. It is built through builder(id).
 */
package io.codetec.pec.domain.entity.editorder;

import io.codetec.pec.domain.entity.neworder.Address;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;

/**
 * Stored order loaded back as a cart to be edited.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class EditShoppingCart {

    private BigDecimal id;

    private String note;

    private KeyValue paymentMethod;

    private Address address;

    /**
     * Items reuse the DynamicResponse type of the search results.
     */
    private List<DynamicResponse> items;

    private List<KeyValue> filters;

    public static EditShoppingCartBuilder builder(BigDecimal id) {
        return new EditShoppingCartBuilder().setId(id);
    }
}
