/*
 * Describes a sale type by id and description, with an optional minimum value and default flag,
 * and converts it into a KeyValue for the PecCustomModel parent. The constructor fills only the id
 * and description, so minimumValue and defaultValue stay null until their setters are called.
 */
package br.com.meldaria.code.pec.adapter.custom.neworder.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;

public class PecCustomNegotiationType extends PecCustomModel {

    private BigDecimal saleTypeId;
    private BigDecimal minimumValue;
    private String saleTypeDescription;
    private Boolean defaultValue;

    /**
     * Callers that want the KeyValue to carry a minimum value or default flag must set them before
     * calling buildAsKeyValue.
     */
    public PecCustomNegotiationType(PecCustomContext<PecCustomNegotiationType> ctx, BigDecimal saleTypeId,
                                    String saleTypeDescription) {
        super(ctx);
        this.saleTypeId = saleTypeId;
        this.saleTypeDescription = saleTypeDescription;
    }

    @Override
    public KeyValue buildAsKeyValue() {
        // saleTypeId.toString() throws NullPointerException when the id is null, for example after
        // setSaleTypeId(null); an id of 12 becomes the key "12".
        KeyValue.KeyValueBuilder keyValueBuilder = KeyValue.builder(saleTypeId.toString(), saleTypeDescription);
        keyValueBuilder.defaultValue(defaultValue);
        // The minimum value goes into the builder's minOrderValue slot, and a null value is passed
        // on as null.
        keyValueBuilder.minOrderValue(minimumValue);
        return keyValueBuilder.build();
    }

    public BigDecimal getSaleTypeId() {
        return saleTypeId;
    }

    public void setSaleTypeId(BigDecimal saleTypeId) {
        this.saleTypeId = saleTypeId;
    }

    public BigDecimal getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(BigDecimal minimumValue) {
        this.minimumValue = minimumValue;
    }

    public String getSaleTypeDescription() {
        return saleTypeDescription;
    }

    public void setSaleTypeDescription(String saleTypeDescription) {
        this.saleTypeDescription = saleTypeDescription;
    }

    public Boolean getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
}
