/*
 * Defines the two dynamic fields shown for products of a service order, CODPROD and DESCRPROD.
 * Each is paired with an injector that reads its value from a DynamicVO row. The definitions and
 * injectors are static and built at class load. init returns them in a fresh list, and
 * allDynamicField returns only their field definitions, both in the order CODPROD then DESCRPROD.
 */
package br.com.meldaria.code.pec.application.serviceorder.inject;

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

public class ServiceOrderProductInjector implements DynamicFieldInjectTemplate {

	public static List<DynamicFieldInject> injectors = new ArrayList<>();

	/**
	 * Reads CODPROD straight off the row. dynamicObject must be a DynamicVO, or the cast throws.
	 * The value uses id -1, the same id as fieldIdInject.
	 */
	public static DynamicFieldInjector idInjector = new DynamicFieldInjector() {

		@Override
		public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
			DynamicVO dynamicVO = (DynamicVO) dynamicObject;
			return DynamicFieldValue.builder(BigDecimal.ONE.negate(), OriginEnum.SERVICE_ORDER_PRODUCTS,
					dynamicVO.asBigDecimal("CODPROD")).setFixedName("CODPROD").build();
		}
	};

	public static DynamicFieldInjector descriptionInjector = new DynamicFieldInjector() {

		@Override
		public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
			DynamicVO dynamicVO = (DynamicVO) dynamicObject;

			// The description may sit on the row itself or only on the related Produto VO. The
			// direct property wins when present, so a row that has DESCRPROD never touches the
			// nested VO.
			if (dynamicVO.containsProperty("DESCRPROD")) {
				return DynamicFieldValue.builder(BigDecimal.valueOf(2).negate(), OriginEnum.SERVICE_ORDER_PRODUCTS,
						dynamicVO.asString("DESCRPROD")).setFixedName("DESCRPROD").build();
			} else {
				DynamicVO productVO = dynamicVO.asDymamicVO("Produto");
				return DynamicFieldValue.builder(BigDecimal.valueOf(2).negate(), OriginEnum.SERVICE_ORDER_PRODUCTS,
						productVO.asString("DESCRPROD")).setFixedName("DESCRPROD").build();
			}
		}
	};

	/**
	 * The only field here marked as PK, typed INTEGER, with id -1 matching the values from
	 * idInjector.
	 */
	public static DynamicFieldInject fieldIdInject = DynamicFieldInject.builder()
			.setDynamicField(DynamicField.builder(OriginEnum.SERVICE_ORDER_PRODUCTS, BigDecimal.ONE.negate())
					.setDescription("Cód. Produto").setFixedName("CODPROD").setType(FieldPresentationTypeEnum.INTEGER)
					.setName("CODPROD").setShow(true).setPK(true).build())
			.setDynamicFieldInjector(idInjector).build();

	/**
	 * Id -2 ties this definition to the values built by descriptionInjector.
	 */
	public static DynamicFieldInject fieldDescriptionInject = DynamicFieldInject.builder()
			.setDynamicField(DynamicField.builder(OriginEnum.SERVICE_ORDER_PRODUCTS, BigDecimal.valueOf(2).negate())
					.setDescription("Descrição").setFixedName("DESCRPROD").setType(FieldPresentationTypeEnum.STRING)
					.setName("DESCRPROD").setShow(true).build())
			.setDynamicFieldInjector(descriptionInjector).build();

	public List<DynamicFieldInject> init() {
		// A new list on each call keeps repeated init calls from doubling the entries.
		injectors = new ArrayList<>();
		injectors.add(fieldIdInject);
		injectors.add(fieldDescriptionInject);

		return injectors;
	}

	public List<DynamicField> allDynamicField() {
		List<DynamicField> allDynamicFields = new ArrayList<>();
		allDynamicFields.add(fieldIdInject.getDynamicField());
		allDynamicFields.add(fieldDescriptionInject.getDynamicField());
		return allDynamicFields;
	}
}
