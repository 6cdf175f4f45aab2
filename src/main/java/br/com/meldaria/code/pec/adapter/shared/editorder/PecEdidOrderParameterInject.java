/*
 * Parameter holder that adds one BigDecimal order id, with a plain getter and setter, to the
 * fields inherited from PecProductParameterInject.
 */
package br.com.meldaria.code.pec.adapter.shared.editorder;

import br.com.meldaria.code.pec.adapter.shared.neworder.products.model.PecProductParameterInject;

import java.math.BigDecimal;

public class PecEdidOrderParameterInject extends PecProductParameterInject {

    private BigDecimal idOrder;

    public BigDecimal getIdOrder() {
        return idOrder;
    }

    public void setIdOrder(BigDecimal idOrder) {
        this.idOrder = idOrder;
    }
}
