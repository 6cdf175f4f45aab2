package br.com.meldaria.code.pec.adapter.custom.infrastructure;

/**
 * Field name and value pair set on a custom model; it is matched to the field metadata by name
 * only when the model is built.
 */
public class PecCustomDynamicFieldValue {

	private PecCustomContext ctx;
	private String name;
	private Object value;

	/**
	 * Takes a raw context, so a value can be tied to any model's context. Name and value are not
	 * checked.
	 */
	public PecCustomDynamicFieldValue(PecCustomContext ctx, String name, Object value) {
		super();
		this.ctx = ctx;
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
