/*
 * Adds a visible STRING column with id -7 and fixed name PROMOCAO to the new-order product list.
 * Each row's value comes from a PecPromotion created with no arguments, so neither the row's data
 * nor the injection parameter is passed to it.
 */
package br.com.meldaria.code.pec.application.neworder.products;

import br.com.meldaria.code.pec.adapter.shared.neworder.PecPromotion;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;

public class ProductPromotionInjector extends DynamicFieldInject {

	private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;

	private BigDecimal ID = BigDecimal.valueOf(7).negate();

	private String NAME = "PROMOCAO";

	public ProductPromotionInjector() {

		// Field initializers have run by now, so both builders see ORIGIN, ID and NAME.
		this.setDynamicField();

		this.setDynamicFieldInjector();

	}

	private void setDynamicField() {
		this.dynamicField = DynamicField.builder(this.ORIGIN, this.ID).setDescription("Promocao")
				.setFixedName(this.NAME).setType(FieldPresentationTypeEnum.STRING).setName(this.NAME).setShow(true)
				.setPK(false).build();
	}

	private void setDynamicFieldInjector() {
		this.dynamicFieldInjector = new DynamicFieldInjector() {
			@Override
			public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {
				DynamicVO productVO = (DynamicVO) dynamicVO;
				// A new PecPromotion is created for each injected row instead of being shared
				// across rows.
				PecPromotion pecPromotion = new PecPromotion();
				return DynamicFieldValue.builder(ProductPromotionInjector.this.ID,
						ProductPromotionInjector.this.ORIGIN, pecPromotion.build())
						.setFixedName(ProductPromotionInjector.this.NAME).build();
			}
		};

	}
}
