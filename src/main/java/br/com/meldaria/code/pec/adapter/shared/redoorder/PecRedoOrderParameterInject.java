/*
 * Carries the parameters inherited from PecProductParameterInject plus one extra value, an order
 * id, through a getter and setter.
 */
package br.com.meldaria.code.pec.adapter.shared.redoorder;

import br.com.meldaria.code.pec.adapter.shared.neworder.products.model.PecProductParameterInject;

import java.math.BigDecimal;

public class PecRedoOrderParameterInject extends PecProductParameterInject{

	private BigDecimal idOrder;

	public BigDecimal getIdOrder() {
		return idOrder;
	}

	public void setIdOrder(BigDecimal idOrder) {
		this.idOrder = idOrder;
	}
}
