package br.com.meldaria.code.pec.application.novopedido.model;

import br.com.meldaria.code.pec.model.EnderecosContatosLimiteCredito;

import java.math.BigDecimal;

/**
 * One delivery address of a new order: the address, its contact and credit limit, and the delivery
 * point (CODENT).
 */
public class EnderecoEntrega extends EnderecosContatosLimiteCredito {
	/**
	 * Delivery point code; only the setter fills it, so it stays null until set.
	 */
	private BigDecimal codEnt;

	public BigDecimal getCodEnt() {
		return codEnt;
	}

	public void setCodEnt(BigDecimal codEnt) {
		this.codEnt = codEnt;
	}
}
