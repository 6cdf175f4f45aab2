/*
 * Carries one numeric identifier for a report row on the shared model base; with no build hook
 * overridden, build() emits only values added through setFieldValue.
 */
package br.com.meldaria.code.pec.adapter.custom.financial.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

import java.math.BigDecimal;

public class PecReportModel extends PecCustomModel {

	private BigDecimal nuRfe;

	public PecReportModel(PecCustomContext<PecReportModel> ctx, BigDecimal nuRfe) {
		super(ctx);
		this.nuRfe = nuRfe;
	}

	public BigDecimal getNuRfe() {
		return nuRfe;
	}
	
}
