package io.codetec.pec.domain.entity.redoorder;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;

/**
 * Existing order loaded as a new cart, with its items and filters, to be placed again.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class RedoShoppingCart {

    private BigDecimal id;

    private List<DynamicResponse> items;

    private List<KeyValue> filters;

    /**
     * The cart id is required; items and filters can be added to the builder afterwards.
     */
    public static RedoShoppingCartBuilder builder(BigDecimal id) {
        return new RedoShoppingCartBuilder().setId(id);
    }
}
