/*
 * Supplies a hidden product-row field named DETAILS, with id -1, whose value is whatever
 * PecProductDetails builds from the product row. The constructor sets the descriptor first, then
 * the injector that produces the value for each row.
 */
package br.com.meldaria.code.pec.application.editorder;

import br.com.meldaria.code.pec.adapter.shared.neworder.products.PecProductDetails;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;

public class EditOrderProductDetailsInjector extends DynamicFieldInject {

    private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;
    private BigDecimal ID = BigDecimal.valueOf(1).negate();
    private String NAME = "DETAILS";

    public EditOrderProductDetailsInjector() {
        // Both calls fill fields inherited from DynamicFieldInject.
        setDynamicField();
        setDynamicFieldInjector();
    }

    private void setDynamicField() {

        dynamicField = DynamicField
                .builder(ORIGIN,ID)
                .setDescription("Detalhes do produto")
                .setFixedName(NAME)
                .setType(FieldPresentationTypeEnum.STRING)
                .setName(NAME)
                .setShow(false)
                .setPK(false)
                .build();
    }

    private void setDynamicFieldInjector() {
        dynamicFieldInjector = new DynamicFieldInjector() {
            @Override
            public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {

                // A row that is not a DynamicVO throws ClassCastException.
                DynamicVO productVO = (DynamicVO) dynamicVO;

                // The id and parameter arguments are ignored, so the details depend only on the
                // product row.
                PecProductDetails details = new PecProductDetails(productVO);

                return DynamicFieldValue
                        .builder(ID, ORIGIN, details.build())
                        .setFixedName(NAME)
                        .build();

            }
        };
    }
}
