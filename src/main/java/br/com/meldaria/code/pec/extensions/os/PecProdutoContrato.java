/*
 * A contract product identified by codProd and described by descrProd, both fixed at construction.
 */
package br.com.meldaria.code.pec.extensions.os;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;
import br.com.meldaria.code.pec.model.KeyValueObject;

import java.math.BigDecimal;

public class PecProdutoContrato extends PecModel {

	private BigDecimal codProd;
	private String descrProd;

	public PecProdutoContrato(PecContexto<PecProdutoContrato> ctx, BigDecimal codProd, String descrProd) {
		super(ctx);
		this.codProd = codProd;
		this.descrProd = descrProd;
	}

	@Override
	protected KeyValueObject buildAsKeyValueObject() {
		return new KeyValueObject(this.codProd, this.descrProd);
	}

	public BigDecimal getCodProd() {
		return codProd;
	}

	public String getDescrProd() {
		return descrProd;
	}
}
