/*
 * Holds the id that a save operation reports back, built on PecCustomModel with a raw context
 * type.
 */
package br.com.meldaria.code.pec.adapter.custom.serviceorder.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

import java.math.BigDecimal;

public class PecCustomServiceOrderResponse extends PecCustomModel {

    /**
     * Package-private, so classes in this package can read or set it directly as well as through
     * getId.
     */
    BigDecimal id;

    public PecCustomServiceOrderResponse(PecCustomContext ctx, BigDecimal id) {
        super(ctx);
        this.id = id;
    }

    public BigDecimal getId() {
        return id;
    }
}
