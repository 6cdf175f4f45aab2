/*
 * Registers the seven redo-order product fields in one fixed order: details, grid, unit, price,
 * stock, favorite and order data. allDynamicField returns only their definitions, while init
 * returns injector instances that carry both definition and value logic. The two lists must
 * therefore keep the same members in the same order whenever an injector is added or removed.
 */
package br.com.meldaria.code.pec.application.redoorder;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjectTemplate;

import java.util.ArrayList;
import java.util.List;

public class RedoOrderProductFieldsInjector implements DynamicFieldInjectTemplate {

    /**
     * Each injector is constructed just to read its definition, so constructor side effects, such
     * as the stock injector reading whether stock is shown, run on every call.
     */
    @Override
    public List<DynamicField> allDynamicField() {
        List<DynamicField> allDynamicFields = new ArrayList<DynamicField>();

        allDynamicFields.add(
                new RedoOrderProductDetailsInjector().getDynamicField()
        );
        allDynamicFields.add(
                new RedoOrderProductGridInjector().getDynamicField()
        );
        allDynamicFields.add(
                new RedoOrderProductUnitInjector().getDynamicField()
        );
        allDynamicFields.add(
                new RedoOrderProductPriceInjector().getDynamicField()
        );
        allDynamicFields.add(
                new RedoOrderProductStockInjector().getDynamicField()
        );
        allDynamicFields.add(
                new RedoOrderProductFavoriteInjector().getDynamicField()
        );
        allDynamicFields.add(
                new RedoOrderInjector().getDynamicField()
        );

        return allDynamicFields;
    }

    /**
     * Each call creates new instances; nothing is cached between calls.
     */
    @Override
    public List<DynamicFieldInject> init() {
        List<DynamicFieldInject> allDynamicFields = new ArrayList<DynamicFieldInject>();

        allDynamicFields.add(
                new RedoOrderProductDetailsInjector()
        );
        allDynamicFields.add(
                new RedoOrderProductGridInjector()
        );
        allDynamicFields.add(
                new RedoOrderProductUnitInjector()
        );
        allDynamicFields.add(
                new RedoOrderProductPriceInjector()
        );
        allDynamicFields.add(
                new RedoOrderProductStockInjector()
        );
        allDynamicFields.add(
                new RedoOrderProductFavoriteInjector()
        );
        allDynamicFields.add(
                new RedoOrderInjector()
        );

        return allDynamicFields;
    }

}
