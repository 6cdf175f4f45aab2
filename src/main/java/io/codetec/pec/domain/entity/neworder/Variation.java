package io.codetec.pec.domain.entity.neworder;

import java.math.BigDecimal;

import lombok.Getter;

/**
 * Quantity of a cart item for one control (grid variation or lot).
 */
@Getter
public class Variation {

    /**
     * Identifies the grid variation or lot that this quantity belongs to.
     */
    private String control;

    private BigDecimal quantity;
}
