package br.com.meldaria.code.pec.adapter.custom.commons.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

import io.codetec.pec.domain.entity.shared.commons.KeyValue;

/**
 * One option of a form field (service order or screen builder), given by a custom module and
 * returned as a key-value pair instead of dynamic fields.
 */
public class PecCustomFieldOption extends PecCustomModel {

	private Object key;
	private Object value;

	/**
	 * The context is typed to this class. Key and value are kept as given, with no null or type
	 * check, and reach buildAsKeyValue unchanged.
	 */
	public PecCustomFieldOption(PecCustomContext<PecCustomFieldOption> ctx, Object key, Object value) {
		super(ctx);
		this.key = key;
		this.value = value;
	}

	/**
	 * Key and value are passed through as given, nulls included.
	 */
	@Override
	public KeyValue buildAsKeyValue() {
		return KeyValue.builder(key, value).build();
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

}
