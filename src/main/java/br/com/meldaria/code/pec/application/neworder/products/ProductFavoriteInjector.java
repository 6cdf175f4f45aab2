/*
 * Adds a visible column with id -6 and fixed name FAVORITO to the new-order product list. Its
 * value for each row is the boolean that FavoriteHelper.isFavorite returns for the row's CODPROD.
 * The column is declared with type STRING, but the value built for it comes from a boolean.
 */
package br.com.meldaria.code.pec.application.neworder.products;

import br.com.meldaria.code.pec.adapter.skw.neworder.products.FavoriteHelper;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;

public class ProductFavoriteInjector extends DynamicFieldInject {
	private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;

	private BigDecimal ID = BigDecimal.valueOf(6).negate();

	private String NAME = "FAVORITO";

	public ProductFavoriteInjector() {
		this.setDynamicField();

		this.setDynamicFieldInjector();
	}

	private void setDynamicField() {
		// setShow(true) makes this column visible, unlike the hidden DETAILS and GRID columns.
		this.dynamicField = DynamicField.builder(this.ORIGIN, this.ID).setDescription("Favorito")
				.setFixedName(this.NAME).setType(FieldPresentationTypeEnum.STRING).setName(this.NAME).setShow(true)
				.setPK(false).build();
	}

	private void setDynamicFieldInjector() {
		this.dynamicFieldInjector = new DynamicFieldInjector() {
			@Override
			public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {
				DynamicVO productVO = (DynamicVO) dynamicVO;
				// Only CODPROD is read from the row; the id and parameter arguments are ignored.
				return DynamicFieldValue.builder(ProductFavoriteInjector.this.ID, ProductFavoriteInjector.this.ORIGIN,
						ProductFavoriteInjector.this.buildFavorite(productVO.asBigDecimal("CODPROD")))
						.setFixedName(ProductFavoriteInjector.this.NAME).build();
			}
		};

	}

	/**
	 * Passes the product code straight to FavoriteHelper.isFavorite, so the helper is called once
	 * per injected row.
	 */
	private boolean buildFavorite(BigDecimal id) {
		return FavoriteHelper.isFavorite(id);
	}
}
