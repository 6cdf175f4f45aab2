/*
 * Registers the seven product-row injectors used when editing an order. allDynamicField returns
 * their field descriptors and init returns the injectors themselves. Both lists hold the same
 * classes in the same order, so a new field must be added to both.
 */
package br.com.meldaria.code.pec.application.editorder;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjectTemplate;

import java.util.ArrayList;
import java.util.List;

public class EditOrderProductFieldsInjector implements DynamicFieldInjectTemplate {

    @Override
    public List<DynamicField> allDynamicField() {
        List<DynamicField> allDynamicFields = new ArrayList<>();
        // Each descriptor comes from a fresh injector instance, so every constructor runs once per
        // call.
        allDynamicFields.add(new EditOrderProductDetailsInjector().getDynamicField());
        allDynamicFields.add(new EditOrderProductGridInjector().getDynamicField());
        allDynamicFields.add(new EditOrderProductUnitInjector().getDynamicField());
        allDynamicFields.add(new EditOrderProductPriceInjector().getDynamicField());
        allDynamicFields.add(new EditOrderProductStockInjector().getDynamicField());
        allDynamicFields.add(new EditOrderProductFavoriteInjector().getDynamicField());
        allDynamicFields.add(new EditOrderInjector().getDynamicField());

        return allDynamicFields;
    }

    @Override
    public List<DynamicFieldInject> init() {

        // New injector instances are created on each call, and no state is shared between calls.
        List<DynamicFieldInject> allDynamicFields = new ArrayList<>();
        allDynamicFields.add(new EditOrderProductDetailsInjector());
        allDynamicFields.add(new EditOrderProductGridInjector());
        allDynamicFields.add(new EditOrderProductUnitInjector());
        allDynamicFields.add(new EditOrderProductPriceInjector());
        allDynamicFields.add(new EditOrderProductStockInjector());
        allDynamicFields.add(new EditOrderProductFavoriteInjector());
        allDynamicFields.add(new EditOrderInjector());
        return allDynamicFields;
    }
}
