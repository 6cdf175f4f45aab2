/*
 * Holds one computed field value, identified by field number and origin and carrying an apelido,
 * in the form CampoDinamicoInjector.injectValue returns. The four-argument constructor assigns
 * every field directly, while the empty one leaves them all null for the setters.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;

import java.math.BigDecimal;

public class CampoDinamicoValor {
	
	private BigDecimal nuCampo;
	
	private OrigemConfigEnum origem;
	
	private Object valor;
	
	private String apelido;
	
	public CampoDinamicoValor() {
		
	}
	
	public BigDecimal getNuCampo() {
		return nuCampo;
	}

	public void setNuCampo(BigDecimal nuCampo) {
		this.nuCampo = nuCampo;
	}

	public CampoDinamicoValor(BigDecimal nuCampo, OrigemConfigEnum origem, Object valor, String apelido) {
		this.nuCampo = nuCampo;
		this.origem = origem;
		this.valor = valor;
		this.apelido = apelido;
	}

	public Object getValor() {
		return valor;
	}

	public void setValor(Object valor) {
		this.valor = valor;
	}

	public OrigemConfigEnum getOrigem() {
		return origem;
	}

	public void setOrigem(OrigemConfigEnum origem) {
		this.origem = origem;
	}

	public String getApelido() {
		return apelido;
	}

	public void setApelido(String apelido) {
		this.apelido = apelido;
	}

}
