/*
 * Mutable holder that carries a PecPrice and a PecDefaultLocation together. Both start as null and
 * stay null until their setters run, so readers must set them first or check for null.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.products.model;

import br.com.meldaria.code.pec.adapter.shared.neworder.PecDefaultLocation;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecPrice;

public class PecProductParameterInject {

	private PecPrice pecPrice;
	
	private PecDefaultLocation pecDefaultLocation;

	public PecPrice getPecPrice() {
		return pecPrice;
	}
	
	public PecDefaultLocation getPecDefaultLocation() {
		return pecDefaultLocation;
	}

	public void setPecPrice(PecPrice pecPrice) {
		this.pecPrice = pecPrice;
	}
	
	public void setPecDefaultLocation(PecDefaultLocation pecDefaultLocation) {
		this.pecDefaultLocation = pecDefaultLocation;
	}
	
}
