package br.com.meldaria.code.pec.adapter.custom.neworder.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

import io.codetec.pec.domain.entity.neworder.Address;

import java.math.BigDecimal;

/**
 * Delivery address offered by a custom module for a new order: its id and its description.
 */
public class PecCustomAddress extends PecCustomModel {

    private BigDecimal deliveryAddressId;
    /**
     * The description is neither trimmed nor checked here.
     */
    private String descriptionDeliveryAddress;

    /**
     * The context is typed to this class. Both values are stored as given, and a null
     * deliveryAddressId reaches Address.builder unchanged as the key.
     */
    public PecCustomAddress(PecCustomContext<PecCustomAddress> ctx, BigDecimal deliveryAddressId,
                            String descriptionDeliveryAddress) {
        super(ctx);
        this.deliveryAddressId = deliveryAddressId;
        this.descriptionDeliveryAddress = descriptionDeliveryAddress;
    }

    /**
     * The domain Address; deliveryAddressId is both the builder key and an explicit field, as in the
     * standard address.
     */
    public Address toAddress() {
        return Address.builder(deliveryAddressId)
                .setDeliveryAddressId(deliveryAddressId)
                .setDescriptionDeliveryAddress(descriptionDeliveryAddress)
                .build();
    }
}
