/*
 * Base for models that turn one record into a list of dynamic field values. The constructor takes
 * field metadata and injectors from the page request if the context has one, otherwise from the
 * plain request. build() appends key fields, then injected fields, then fields set by name through
 * setFieldValue, all into the same values list. Subclasses fill the first two by overriding the
 * hook methods.
 */
package br.com.meldaria.code.pec.adapter.custom.infrastructure;

import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.modelcore.MGEModelException;

import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class PecCustomModel {
	
	protected PecCustomContext ctx;
	protected List<PecCustomDynamicFieldValue> fields;
	protected Map<String, PecCustomDynamicField> metadataFields;
	protected List<DynamicFieldValue> values;
	protected List<DynamicFieldInject> injectorsFields;

	public PecCustomModel(PecCustomContext ctx) {
		super();
		this.setCtx(ctx);
		
		// A context built from a plain request has a null page request, so this branch needs
		// getRequest() to be non-null.
		if (this.ctx.getPageRequest() == null) {
			this.metadataFields = this.ctx.getRequest().getFields();
			this.injectorsFields = this.ctx.getRequest().getDynamicFieldInjectors();
		} else {
			this.metadataFields = this.ctx.getPageRequest().getFields();
			this.injectorsFields = this.ctx.getPageRequest().getDynamicFieldInjectors();
		}
		
		this.values = new LinkedList<>();
	}

	/**
	 * Values accumulate in one list that is never cleared, so calling build twice appends every
	 * field again.
	 */
	public List<DynamicFieldValue> build() throws Exception {
		buildPkFields();
		buildInjectedFields();
		buildFields();
		return values;
	}

	protected PecCustomContext getCtx() {
		return ctx;
	}

	protected void setCtx(PecCustomContext ctx) {
		this.ctx = ctx;
	}

	protected OriginEnum getOrigin() {
		return this.ctx.getOrigin();
	}

	public void setFieldValue(String name, Object value) {
		if (fields == null) {
			fields = new ArrayList<>();
		}

		fields.add(new PecCustomDynamicFieldValue(this.ctx, name, value));
	}

	protected void buildPkFields() {}

	private void buildFields() throws MGEModelException {
		if (fields != null) {
			for (PecCustomDynamicFieldValue pecCam : fields) {
				// Names with no matching metadata entry, or any name when the metadata map is
				// null, are dropped without notice.
				PecCustomDynamicField fieldMetadata = metadataFields != null ? metadataFields.get(pecCam.getName()) : null;
				if (metadataFields != null && fieldMetadata != null) {
					values.add(DynamicFieldValue.builder(fieldMetadata.getId(), fieldMetadata.getOrigin(), pecCam.getValue())
							.setFixedName(fieldMetadata.getFixedName())
							.build());
				}
			}
		}
	}
	
	protected void buildInjectedFields() throws Exception {}
	
	protected KeyValue buildAsKeyValue() {
		return null;
	}

	protected KeyValueObject buildAsKeyValueObject() {
		return null;
	}

	protected Object buildAsObject() {
		return null;
	}

}
