/*
 * Represents one product line of a cart: product id, quantity, unit, control, price, location and
 * variations. It can be created by either constructor or the builder, and changed copies come from
 * edit().
 */
package io.codetec.pec.domain.entity.neworder;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Product line of a shopping cart.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder(builderMethodName = "", setterPrefix = "set")
public class CartItem {

    private BigDecimal id;

    private BigDecimal quantity;

    private String unity;

    private String control;

    private BigDecimal price;

    private BigDecimal locationId;

    private List<Variation> variations;

    /** Builder pre-filled with this item's values, to derive a changed copy. */
    public CartItemBuilder edit() {
        // The variations list is handed over as the same reference, so changing it through the
        // copy also changes this item.
        return new CartItemBuilder()
                .setId(this.id)
                .setQuantity(this.quantity)
                .setUnity(this.unity)
                .setControl(this.control)
                .setPrice(this.price)
                .setLocationId(this.locationId)
                .setVariations(this.variations);
    }
}
