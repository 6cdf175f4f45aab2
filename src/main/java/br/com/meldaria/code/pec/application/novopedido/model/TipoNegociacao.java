/*
 * Mutable pair of a BigDecimal code and a String description, set and read through plain accessors
 * with no validation or defaults beyond null.
 */
package br.com.meldaria.code.pec.application.novopedido.model;

import java.math.BigDecimal;

public class TipoNegociacao {
	private BigDecimal codTipVenda;
	private String descrTipVenda;
	
	public BigDecimal getCodTipVenda() {
		return codTipVenda;
	}
	
	public void setCodTipVenda(BigDecimal codTipVenda) {
		this.codTipVenda = codTipVenda;
	}
	
	public String getDescrTipVenda() {
		return descrTipVenda;
	}
	
	public void setDescrTipVenda(String descrTipVenda) {
		this.descrTipVenda = descrTipVenda;
	}
	
}
