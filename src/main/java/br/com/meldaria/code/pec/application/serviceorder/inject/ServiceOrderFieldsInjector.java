/*
 * Adds one extra dynamic field, STATUS, to the service-order search, along with the injector that
 * computes its value for each record. The field definition, its injector and the injectors list
 * are static, so every instance shares them. init rebuilds the definition and the list.
 * allDynamicField returns whatever definition is currently stored.
 */
package br.com.meldaria.code.pec.application.serviceorder.inject;

import br.com.meldaria.code.pec.adapter.skw.serviceorder.helper.SkwServiceOrderStatusHelper;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjectTemplate;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ServiceOrderFieldsInjector implements DynamicFieldInjectTemplate {
	public static List<DynamicFieldInject> injectors = new ArrayList<>();
	/**
	 * Gets the STATUS value from the key alone. pk is cast to BigDecimal,
	 * SkwServiceOrderStatusHelper.findServiceOrderStatus looks it up, and the result's getOrdem
	 * becomes the value. The value carries id -1 and fixed name STATUS, the same as the field
	 * definition.
	 */
	public static DynamicFieldInjector statusInjector = new DynamicFieldInjector() {
		@Override
		public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
			// This cast sits outside the try, so a dynamicObject that is not a DynamicVO throws to
			// the caller.
			DynamicVO dynamicVO = (DynamicVO) dynamicObject;
			try {
				return DynamicFieldValue.builder(BigDecimal.valueOf(1).negate(), OriginEnum.SERVICE_ORDER,
						SkwServiceOrderStatusHelper.findServiceOrderStatus((BigDecimal) pk).getOrdem())
						.setFixedName("STATUS").build();
			} catch (Exception e) {
				// A failed lookup, including a pk that is not a BigDecimal, is printed and
				// answered with a null STATUS value instead of being rethrown.
				e.printStackTrace();
				return DynamicFieldValue.builder(BigDecimal.valueOf(1).negate(), OriginEnum.SERVICE_ORDER, null)
						.setFixedName("STATUS").build();
			}
		}
	};
	public static DynamicFieldInject fieldStatusInject = DynamicFieldInject.builder()
			.setDynamicField(
					DynamicField.builder(OriginEnum.SERVICE_ORDER, BigDecimal.valueOf(1).negate()).setDescription("Status")
							.setFixedName("STATUS").setType(FieldPresentationTypeEnum.STRING).setName("STATUS")
							.setShow(true).setPK(false).setOptions(SkwServiceOrderStatusHelper.listStatusKeyValue())
							.build())
			.setDynamicFieldInjector(ServiceOrderFieldsInjector.statusInjector).build();

	public List<DynamicFieldInject> init() {
		// Building the definition again calls listStatusKeyValue again, so the options reflect the
		// statuses at init time rather than at class load.
		fieldStatusInject = DynamicFieldInject
				.builder().setDynamicField(DynamicField
						.builder(OriginEnum.SERVICE_ORDER, BigDecimal.valueOf(1).negate()).setDescription("Status")
						.setFixedName("STATUS").setType(FieldPresentationTypeEnum.STRING).setName("STATUS")
						.setShow(true).setPK(false).setOptions(SkwServiceOrderStatusHelper.listStatusKeyValue())
						.build())
				.setDynamicFieldInjector(ServiceOrderFieldsInjector.statusInjector).build();
		// Each call replaces the shared list, so repeated init calls do not add duplicate entries.
		injectors = new ArrayList<>();
		injectors.add(fieldStatusInject);
		return injectors;
	}

	public List<DynamicField> allDynamicField() {
		List<DynamicField> allDynamicFields = new ArrayList<>();
		allDynamicFields.add(fieldStatusInject.getDynamicField());
		return allDynamicFields;
	}
}
