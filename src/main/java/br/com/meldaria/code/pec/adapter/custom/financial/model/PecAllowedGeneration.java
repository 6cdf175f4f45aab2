/*
 * Holds a key value and a permission flag for one row; no build hook is overridden, so build()
 * emits only values added through setFieldValue that have matching metadata.
 */
package br.com.meldaria.code.pec.adapter.custom.financial.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

import java.math.BigDecimal;

public class PecAllowedGeneration extends PecCustomModel {
	
	private BigDecimal pk;
	private Boolean allowed;
	
	public PecAllowedGeneration(PecCustomContext<PecAllowedGeneration> ctx, BigDecimal pk, Boolean allowed) {
		super(ctx);
		this.pk = pk;
		this.allowed = allowed;
	}

	public BigDecimal getPk() {
		return pk;
	}

	public Boolean getAllowed() {
		return allowed;
	}

}
