package io.codetec.pec.domain.entity.neworder.products.grid;

import java.math.BigDecimal;

import lombok.Builder;

/**
 * One line variation of a grid column: its control, price and stock.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class GridLine {

    private String control;

    private String abbreviation;

    private String description;

    /**
     * This is primitive, so it is false unless the builder sets it.
     */
    private boolean containStock;

    private BigDecimal price;

    private BigDecimal stock;

    /**
     * The control is the only value required to start; the rest is optional.
     */
    public static GridLineBuilder builder(String control) {
        return new GridLineBuilder().setControl(control);
    }
}
