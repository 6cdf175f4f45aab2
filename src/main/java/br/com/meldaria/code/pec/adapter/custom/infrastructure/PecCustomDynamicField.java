/*
 * Copies a DynamicField's attributes into a subclass instance and indexes a list of them by name.
 * build() skips fields with no origin. Because it uses a TreeMap, keys come out sorted by name,
 * and a later field with a repeated name replaces the earlier one.
 */
package br.com.meldaria.code.pec.adapter.custom.infrastructure;

import io.codetec.pec.domain.entity.search.DynamicField;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PecCustomDynamicField extends DynamicField {

	private static final long serialVersionUID = 1L;

	public PecCustomDynamicField(DynamicField dynamicField) {
		super();
		this.origin = dynamicField.getOrigin();
		this.id = dynamicField.getId();
		this.position = dynamicField.getPosition();
		this.name = dynamicField.getName();
		this.description = dynamicField.getDescription();
		this.type = dynamicField.getType();
		this.mask = dynamicField.getMask();
		this.fixedName = dynamicField.getFixedName();
		this.show = dynamicField.isShow();
		this.pk = dynamicField.isPK();
		this.showFilter = dynamicField.isShowFilter();
		this.showSorting = dynamicField.isShowSorting();
		this.options = dynamicField.getOptions();
		this.rangeFilter = dynamicField.isRangeFilter();
	}

	public static Map<String, PecCustomDynamicField> build(List<DynamicField> fields) {

		Map<String, PecCustomDynamicField> mapfields = new TreeMap<String, PecCustomDynamicField>();
		for (DynamicField dynamicField : fields) {
			if (dynamicField.getOrigin() != null) {
				// A null name makes the TreeMap throw NullPointerException, since it orders keys
				// by their natural ordering.
				mapfields.put(dynamicField.getName(), new PecCustomDynamicField(dynamicField));
			}
		}

		return mapfields;
	}

}
