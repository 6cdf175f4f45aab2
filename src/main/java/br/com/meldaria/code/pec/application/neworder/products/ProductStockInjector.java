/*
 * Adds a FLOAT column with id -5 and fixed name ESTOQUE, holding the per-unit key/value list that
 * PecStock builds for a product row from the parameter's default location. Whether the column is
 * shown is decided by NovoPedidoHelper.exibeEstoque when the injector is constructed, not when
 * values are injected.
 */
package br.com.meldaria.code.pec.application.neworder.products;

import br.com.meldaria.code.pec.adapter.shared.neworder.PecStock;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.model.PecProductParameterInject;
import br.com.meldaria.code.pec.helper.telas.NovoPedidoHelper;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.util.List;

public class ProductStockInjector extends DynamicFieldInject {

	private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;

	private BigDecimal ID = BigDecimal.valueOf(5).negate();

	private String NAME = "ESTOQUE";

	public ProductStockInjector() {

		this.setDynamicField();

		this.setDynamicFieldInjector();

	}

	private void setDynamicField() {
		// Visibility is read once per instance. ProductFieldsInjector creates new injectors on
		// every call, so each listing reads the helper again.
		this.dynamicField = DynamicField.builder(this.ORIGIN, this.ID).setDescription("Estoque por unidade")
				.setFixedName(this.NAME).setType(FieldPresentationTypeEnum.FLOAT).setName(this.NAME)
				.setShow(NovoPedidoHelper.exibeEstoque()).setPK(false).build();
	}

	private void setDynamicFieldInjector() {
		this.dynamicFieldInjector = new DynamicFieldInjector() {
			@Override
			public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {
				DynamicVO productVO = (DynamicVO) dynamicVO;
				// The parameter must be a PecProductParameterInject; any other type fails this
				// cast.
				PecProductParameterInject pecParameter = (PecProductParameterInject) parameter;
				PecStock pecStock = new PecStock(productVO, pecParameter.getPecDefaultLocation());

				List<KeyValue> options = pecStock.build();
				return DynamicFieldValue.builder(ProductStockInjector.this.ID, ProductStockInjector.this.ORIGIN,
						options).setFixedName(ProductStockInjector.this.NAME).build();
			}
		};

	}

}
