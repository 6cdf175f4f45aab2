package io.codetec.pec.domain.entity.neworder.products;

import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;

/**
 * Product details injected into a product row: images, category, stock control and unit data.
 */
@Builder(setterPrefix = "set")
public class ProductDetailInject {

    private List<KeyValue> alternativeImages;

    private String category;

    private String specifications;

    private String stockControlType;

    /**
     * This is a primitive flag, so it is false when the builder does not set it.
     */
    private boolean addDecimalPlaces;

    /**
     * Stays null unless the builder sets it.
     */
    private BigDecimal numberDecimalPlaces;

    private String unitType;
}
