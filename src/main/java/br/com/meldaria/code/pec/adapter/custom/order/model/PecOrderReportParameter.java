package br.com.meldaria.code.pec.adapter.custom.order.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

/**
 * One parameter of an order report, given by a custom module: the report parameter's name and its
 * value. build() emits nothing beyond fields set through setFieldValue.
 */
public class PecOrderReportParameter extends PecCustomModel {

	private String name;
	private Object value;

	/**
	 * Name and value are kept as given, with no null check, and are read back through the getters.
	 */
	public PecOrderReportParameter(PecCustomContext<PecOrderReportParameter> ctx, String name, Object value) {
		super(ctx);
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

}
