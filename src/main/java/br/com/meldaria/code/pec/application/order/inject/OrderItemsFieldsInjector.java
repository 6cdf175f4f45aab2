/*
 * Supplies one computed column for order-item records: the description of the item's related
 * product. The static definition pairs a DynamicField under id -1 with an injector that builds the
 * value under the same id and fixed name; init replaces the shared injectors list with just that
 * entry, and allDynamicField returns its definition.
 */
package br.com.meldaria.code.pec.application.order.inject;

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

public class OrderItemsFieldsInjector implements DynamicFieldInjectTemplate{

	public static List<DynamicFieldInject> injectors = new ArrayList<DynamicFieldInject>();
	
	public static DynamicFieldInjector productDescriptionInjector = new DynamicFieldInjector() {
		
		@Override
		public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
			DynamicVO dynamicVO = (DynamicVO) dynamicObject;
			// The related Produto object may be absent; in that case the value is null rather than
			// an exception.
			DynamicVO productVO = dynamicVO.asDymamicVO("Produto");
			return DynamicFieldValue.builder(
					BigDecimal.valueOf(1).negate(), 
					OriginEnum.ORDER_ITEMS, 
					productVO != null ? productVO.asString("DESCRPROD") : null
				).setFixedName("DESCRPROD").build();
		}
	};
	
	/**
	 * Unlike the order definitions, show is not set here, so the builder's own default applies;
	 * the definition is built once and reused by every init.
	 */
	public static DynamicFieldInject fieldProductDescriptionInject = DynamicFieldInject.builder()
			.setDynamicField(DynamicField
					.builder(OriginEnum.ORDER_ITEMS, BigDecimal.valueOf(1).negate())
					.setDescription("Descrição")
					.setFixedName("DESCRPROD")
					.setType(FieldPresentationTypeEnum.STRING)
					.setName("DESCRPROD")
					.setPK(false)
					.build()
					)
			.setDynamicFieldInjector(productDescriptionInjector)
			.build();
	
	public List<DynamicFieldInject> init() {
		injectors = new ArrayList<DynamicFieldInject>();
		injectors.add(fieldProductDescriptionInject);
		return injectors;
	}

	public List<DynamicField> allDynamicField() {
		List<DynamicField> allDynamicFields = new ArrayList<DynamicField>();
		allDynamicFields.add(fieldProductDescriptionInject.getDynamicField());
		return allDynamicFields;
	}
}
