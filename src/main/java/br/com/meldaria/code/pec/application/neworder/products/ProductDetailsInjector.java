/*
 * Builds a hidden STRING column with id -1 and fixed name DETAILS for the new-order product list.
 * For each product row, the column's value is whatever PecProductDetails builds from that row. The
 * value carries the same ID, ORIGIN and NAME as the column description, so the two stay matched.
 */
package br.com.meldaria.code.pec.application.neworder.products;

import br.com.meldaria.code.pec.adapter.shared.neworder.products.PecProductDetails;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;

public class ProductDetailsInjector extends DynamicFieldInject {

	private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;

	/**
	 * valueOf(1).negate() gives -1. The sibling product columns use -2 to -7, so each column keeps
	 * a distinct id.
	 */
	private BigDecimal ID = BigDecimal.valueOf(1).negate();

	private String NAME = "DETAILS";

	public ProductDetailsInjector() {

		// Field initializers have already run at this point, so both builders see ORIGIN, ID and
		// NAME set. The column description is built before the value injector.
		this.setDynamicField();

		this.setDynamicFieldInjector();

	}

	private void setDynamicField() {
		this.dynamicField = DynamicField.builder(this.ORIGIN, this.ID).setDescription("Detalhes do produto")
				.setFixedName(this.NAME).setType(FieldPresentationTypeEnum.STRING).setName(this.NAME).setShow(false)
				.setPK(false).build();
	}

	private void setDynamicFieldInjector() {
		this.dynamicFieldInjector = new DynamicFieldInjector() {
			@Override
			public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {
				// Only the row object is used here; the id and parameter arguments are ignored.
				DynamicVO productVO = (DynamicVO) dynamicVO;

				PecProductDetails details = new PecProductDetails(productVO);
				return DynamicFieldValue.builder(ProductDetailsInjector.this.ID, ProductDetailsInjector.this.ORIGIN,
						details.build()).setFixedName(ProductDetailsInjector.this.NAME).build();
			}
		};

	}

}
