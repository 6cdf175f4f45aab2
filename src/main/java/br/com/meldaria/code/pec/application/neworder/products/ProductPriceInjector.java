/*
 * Adds a visible FLOAT column with id -4 and fixed name VALOR, holding one price entry per unit
 * that ProductUnitInjector.list offers for the row. Grid products (TIPCONTEST "G") take their
 * prices from a PecGridControl read from the JapeSession under pec.grid.control.<CODPROD>, and
 * that key is then cleared. Other products are priced through the parameter's default location and
 * price calculator. The row's own CODVOL gets the base price unchanged, and every other unit gets
 * the result of ComercialUtils.calcularVolumeAlternativo for a quantity of one.
 */
package br.com.meldaria.code.pec.application.neworder.products;

import br.com.meldaria.code.pec.adapter.shared.neworder.PecGridControl;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.model.PecProductParameterInject;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.comercial.ComercialUtils;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductPriceInjector extends DynamicFieldInject {

	private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;

	private BigDecimal ID = BigDecimal.valueOf(4).negate();

	private String NAME = "VALOR";

	public ProductPriceInjector() {
		this.setDynamicField();

		this.setDynamicFieldInjector();
	}

	private void setDynamicField() {
		this.dynamicField = DynamicField.builder(this.ORIGIN, this.ID).setDescription("Preço por unidade")
				.setFixedName(this.NAME).setType(FieldPresentationTypeEnum.FLOAT).setName(this.NAME).setShow(true)
				.setPK(false).build();
	}

	private void setDynamicFieldInjector() {
		this.dynamicFieldInjector = new DynamicFieldInjector() {
			@Override
			public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {
				DynamicVO productVO = (DynamicVO) dynamicVO;
				PecProductParameterInject pecParameter = (PecProductParameterInject) parameter;
				return DynamicFieldValue.builder(ProductPriceInjector.this.ID, ProductPriceInjector.this.ORIGIN,
						ProductPriceInjector.this.buildPrice(productVO, pecParameter)).setFixedName(ProductPriceInjector.this.NAME).build();
			}
		};

	}

	private List<KeyValue> buildPrice(DynamicVO productVO, PecProductParameterInject pecParameter) {
		// Uses the same unit list as the UNIDADE column, so price keys match unit keys.
		List<KeyValue> units = ProductUnitInjector.list(productVO);
		if ("G".equals(productVO.asString("TIPCONTEST"))) {
			List<KeyValue> options = new ArrayList<KeyValue>();
			// The session must already hold a control for this product code, because this class
			// only reads and clears the key and never stores it.
			PecGridControl pecGridControl = (PecGridControl) JapeSession
					.getProperty("pec.grid.control." + productVO.asBigDecimal("CODPROD"), null);
			BigDecimal bestPrice = pecGridControl.getBestPrice();
			BigDecimal ceilingPrice = pecGridControl.getCeilingPrice();
			for (KeyValue un : units) {
				// The value's shape depends on the unit. The row's own unit holds one BigDecimal
				// from getPrice, while every other unit holds a two-element array: bestPrice and
				// ceilingPrice, each converted for that unit.
				if (un.getKey().toString().equals(productVO.asString("CODVOL"))) {
					options.add(KeyValue.builder(un.getKey(), pecGridControl.getPrice()).build());
				} else {
					try {
						options.add(KeyValue.builder(un.getKey().toString(),
								new BigDecimal[] {
										ComercialUtils
												.calcularVolumeAlternativo(productVO.asBigDecimal("CODPROD"),
														un.getKey().toString(), " ", BigDecimal.ONE, bestPrice)
												.getVlrVolAlternativo(),
										ComercialUtils
												.calcularVolumeAlternativo(productVO.asBigDecimal("CODPROD"),
														un.getKey().toString(), " ", BigDecimal.ONE, ceilingPrice)
												.getVlrVolAlternativo() })
								.build());
					} catch (Exception e) {
						// If a conversion fails, the error is printed and that unit is left out,
						// so the returned list can be shorter than the unit list.
						e.printStackTrace();
					}
				}
			}
			// Clears the session entry after use, so a later price build for the same product
			// finds no stored control.
			JapeSession.putProperty("pec.grid.control." + productVO.asBigDecimal("CODPROD"), null);
			return options;
		} else {
			return this.buildSimplePrice(productVO.asBigDecimal("CODPROD"), units, productVO.asString("CODVOL"),
					pecParameter);
		}

	}

	/**
	 * For example, units UN and CX with CODVOL UN give UN mapped to basePrice and CX mapped to the
	 * alternative-volume value computed from basePrice for one CX.
	 */
	private List<KeyValue> buildSimplePrice(BigDecimal idProduct, List<KeyValue> units, String unitType,
			PecProductParameterInject pecParameter) {
		List<KeyValue> options = new ArrayList<KeyValue>();
		BigDecimal idLocation = pecParameter.getPecDefaultLocation().find(idProduct);
		BigDecimal basePrice = pecParameter.getPecPrice().calculate(idProduct, " ", idLocation);
		for (KeyValue un : units) {
			if (un.getKey().toString().equals(unitType)) {
				options.add(KeyValue.builder(un.getKey(), basePrice).build());
			} else {
				try {
					// The (String) cast holds because list builds every key from asString values.
					options.add(KeyValue
							.builder(un.getKey(),
									ComercialUtils.calcularVolumeAlternativo(idProduct, (String) un.getKey(), " ",
											BigDecimal.ONE, basePrice).getVlrVolAlternativo())
							.build());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return options;
	}
}
