/*
 * Adds a visible STRING column with id -3 and fixed name UNIDADE, whose value is the list of unit
 * options for a product row. The static list method is also called by the VALOR price column, so
 * both columns use the same unit keys in the same order.
 */
package br.com.meldaria.code.pec.application.neworder.products;

import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProductUnitInjector extends DynamicFieldInject {
	private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;

	private BigDecimal ID = BigDecimal.valueOf(3).negate();

	private String NAME = "UNIDADE";

	public ProductUnitInjector() {
		this.setDynamicField();

		this.setDynamicFieldInjector();

	}

	private void setDynamicField() {
		this.dynamicField = DynamicField.builder(this.ORIGIN, this.ID).setDescription("Unidade dos Produtos")
				.setFixedName(this.NAME).setType(FieldPresentationTypeEnum.STRING).setName(this.NAME).setShow(true)
				.setPK(false).build();
	}

	private void setDynamicFieldInjector() {
		this.dynamicFieldInjector = new DynamicFieldInjector() {
			@Override
			public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {
				DynamicVO productVO = (DynamicVO) dynamicVO;
				return DynamicFieldValue.builder(ProductUnitInjector.this.ID, ProductUnitInjector.this.ORIGIN,
						ProductUnitInjector.this.list(productVO)).setFixedName(ProductUnitInjector.this.NAME).build();
			}
		};

	}

	/**
	 * Builds code/description pairs. The base CODVOL comes first when PECUNPADRAO is true,
	 * followed by each alternative volume whose EXIBEUNI is "S" and whose ATIVO is true, in
	 * collection order.
	 */
	public static List<KeyValue> list(DynamicVO productVO) {
		Collection<DynamicVO> volumesVOs = (Collection<DynamicVO>) productVO.getProperty("VolumeAlternativo");
		List<KeyValue> options = new ArrayList<KeyValue>();
		if (productVO.asBoolean("PECUNPADRAO")) {
			options.add(KeyValue
					.builder(productVO.asString("CODVOL"), productVO.asDymamicVO("Volume").asString("DESCRVOL"))
					.build());
		}
		// A missing VolumeAlternativo collection is treated as having no alternatives.
		if (volumesVOs != null) {
			for (DynamicVO volumeVO : volumesVOs) {
				if ("S".equals(volumeVO.asString("EXIBEUNI")) && volumeVO.asBoolean("ATIVO")) {
					options.add(KeyValue.builder(volumeVO.asString("CODVOL"), volumeVO.asDymamicVO("Volume").asString("DESCRVOL")).build());
				}
			}
		}
		// This fallback keeps the list from ever being empty. For example, PECUNPADRAO false with
		// no shown, active alternative gives only the base unit. PECUNPADRAO true plus an
		// alternative with the same CODVOL lists that code twice.
		if (options.isEmpty()) {
			options.add(KeyValue
					.builder(productVO.asString("CODVOL"), productVO.asDymamicVO("Volume").asString("DESCRVOL"))
					.build());
		}
		return options;
	}
}
