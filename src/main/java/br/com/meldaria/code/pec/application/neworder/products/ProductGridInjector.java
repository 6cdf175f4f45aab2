/*
 * Adds a hidden column with id -2 and fixed name GRID to the new-order product list. When a row's
 * TIPCONTEST is "G", the value is whatever PecGridControl builds from the row and the injection
 * parameter. Every other row still gets a GRID entry, but with a null value.
 */
package br.com.meldaria.code.pec.application.neworder.products;

import br.com.meldaria.code.pec.adapter.shared.neworder.PecGridControl;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.model.PecProductParameterInject;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;

public class ProductGridInjector extends DynamicFieldInject {

	private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;

	private BigDecimal ID = BigDecimal.valueOf(2).negate();

	private String NAME = "GRID";

	public ProductGridInjector() {

		this.setDynamicField();

		this.setDynamicFieldInjector();

	}

	private void setDynamicField() {
		// This description text is the same as the DETAILS column's, so only the id and fixed name
		// tell the two columns apart.
		this.dynamicField = DynamicField.builder(this.ORIGIN, this.ID).setDescription("Detalhes do produto")
				.setFixedName(this.NAME).setType(FieldPresentationTypeEnum.STRING).setName(this.NAME).setShow(false)
				.setPK(false).build();
	}

	private void setDynamicFieldInjector() {
		this.dynamicFieldInjector = new DynamicFieldInjector() {
			@Override
			public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {
				DynamicVO productVO = (DynamicVO) dynamicVO;
				// The literal comes first in "G".equals(...), so a null TIPCONTEST takes the
				// null-value branch instead of throwing.
				if ("G".equals(productVO.asString("TIPCONTEST"))) {
					// The parameter is cast only inside this branch, so non-grid rows do not
					// depend on its type.
					PecProductParameterInject pecParameter = (PecProductParameterInject) parameter;
					PecGridControl pecGridControl = new PecGridControl(productVO, pecParameter);
					return DynamicFieldValue.builder(ProductGridInjector.this.ID, ProductGridInjector.this.ORIGIN,
							pecGridControl.build()).setFixedName(ProductGridInjector.this.NAME).build();
				} else {
					return DynamicFieldValue.builder(ProductGridInjector.this.ID, ProductGridInjector.this.ORIGIN, null)
							.setFixedName(ProductGridInjector.this.NAME).build();
				}
			}
		};

	}

}
