/*
 * Holds a negotiation type's code and description, plus an optional default flag and minimum order
 * value, and exposes them as a KeyValueObject with the code as key and the description as value.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;
import br.com.meldaria.code.pec.model.KeyValueObject;

import java.math.BigDecimal;

public class PecTipoNegociacao extends PecModel {

	private BigDecimal codTipVenda;
	private BigDecimal valorMinimo;
	private String descrTipVenda;
	/**
	 * Left null unless setDefaultValue is called, and passed to the KeyValueObject as is.
	 */
	private Boolean defaultValue;

	public PecTipoNegociacao(PecContexto<PecTipoNegociacao> ctx, BigDecimal codTipVenda, String descrTipVenda) {
		super(ctx);
		this.codTipVenda = codTipVenda;
		this.descrTipVenda = descrTipVenda;
	}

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

	@Override
	protected KeyValueObject buildAsKeyValueObject() {

		// The default flag and minimum order value are copied without checks, so null values reach
		// the KeyValueObject unchanged.
		KeyValueObject keyValue = new KeyValueObject(this.codTipVenda, this.descrTipVenda);
		keyValue.setDefaultValue(this.defaultValue);
		keyValue.setMinOrderValue(this.valorMinimo);
		return keyValue;
	}

	public Boolean getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public BigDecimal getValorMinimo() {
		return valorMinimo;
	}

	public void setValorMinimo(BigDecimal valorMinimo) {
		this.valorMinimo = valorMinimo;
	}
}
