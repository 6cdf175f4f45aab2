/*
 * Lists the seven new-order product column injectors in one fixed order, with ids -1 to -7.
 * allDynamicField returns only their column descriptions, while init returns the full injectors,
 * which also produce values. Both methods construct new instances on every call, so no state is
 * shared between calls.
 */
package br.com.meldaria.code.pec.application.neworder.products;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjectTemplate;

import java.util.ArrayList;
import java.util.List;

public class ProductFieldsInjector implements DynamicFieldInjectTemplate {

	@Override
	public List<DynamicField> allDynamicField() {

		List<DynamicField> allDynamicFields = new ArrayList<DynamicField>();

		// Each constructor builds both the column description and the value injector, but this
		// method keeps only the description.
		allDynamicFields.add(new ProductDetailsInjector().getDynamicField());
		allDynamicFields.add(new ProductGridInjector().getDynamicField());
		allDynamicFields.add(new ProductUnitInjector().getDynamicField());
		allDynamicFields.add(new ProductPriceInjector().getDynamicField());
		allDynamicFields.add(new ProductStockInjector().getDynamicField());
		allDynamicFields.add(new ProductFavoriteInjector().getDynamicField());
		allDynamicFields.add(new ProductPromotionInjector().getDynamicField());

		return allDynamicFields;
	}

	@Override
	public List<DynamicFieldInject> init() {

		List<DynamicFieldInject> allDynamicFields = new ArrayList<DynamicFieldInject>();

		// Uses the same order as allDynamicField, so position i in both lists refers to the same
		// column.
		allDynamicFields.add(new ProductDetailsInjector());
		allDynamicFields.add(new ProductGridInjector());
		allDynamicFields.add(new ProductUnitInjector());
		allDynamicFields.add(new ProductPriceInjector());
		allDynamicFields.add(new ProductStockInjector());
		allDynamicFields.add(new ProductFavoriteInjector());
		allDynamicFields.add(new ProductPromotionInjector());

		return allDynamicFields;
	}

}
