/*
 * Holds a delivery forecast as a single string tied to a PecCustomContext, set in the constructor
 * and read through its getter.
 */
package br.com.meldaria.code.pec.adapter.custom.neworder.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

public class PecDeliveryForecast extends PecCustomModel {

    private String deliveryForecast;

    public PecDeliveryForecast(PecCustomContext<PecDeliveryForecast> ctx, String deliveryForecast) {
        super(ctx);
        this.deliveryForecast = deliveryForecast;
    }

    public String getDeliveryForecast() {
        return deliveryForecast;
    }
}
