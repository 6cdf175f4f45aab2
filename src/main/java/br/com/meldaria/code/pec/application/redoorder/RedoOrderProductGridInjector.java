/*
 * Adds a hidden grid field to redo-order product rows, with a value only for products whose
 * TIPCONTEST is "G". For those, a PecGridControl built from the row and the product parameter
 * supplies the value. Every other product gets the same field id -2 and name with a null value, so
 * each row still carries the field.
 */
package br.com.meldaria.code.pec.application.redoorder;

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

public class RedoOrderProductGridInjector extends DynamicFieldInject {

    private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;
    private BigDecimal ID = BigDecimal.valueOf(2L).negate();
    private String NAME = "GRID";

    public RedoOrderProductGridInjector() {
        setDynamicField();
        setDynamicFieldInjector();
    }

    private void setDynamicField() {
        // The description is the same as the details injector's; the two fields are told apart by
        // id and name, not by description.
        this.dynamicField = DynamicField.builder(
                ORIGIN,
                ID
        ).setDescription(
                "Detalhes do produto"
        ).setFixedName(
                NAME
        ).setType(
                FieldPresentationTypeEnum.STRING
        ).setName(
                NAME
        ).setShow(
                false
        ).setPK(
                false
        ).build();
    }

    private void setDynamicFieldInjector() {
        this.dynamicFieldInjector = new DynamicFieldInjector() {

            @Override
            public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {
                DynamicVO productVO = (DynamicVO) dynamicVO;

                // Comparing with "G".equals sends a null TIPCONTEST to the else branch instead of
                // throwing.
                if ("G".equals(productVO.asString("TIPCONTEST"))) {
                    // The parameter is cast only in the grid branch, so non-grid rows accept any
                    // parameter type.
                    PecProductParameterInject pecParameter = (PecProductParameterInject) parameter;
                    PecGridControl pecGridControl = new PecGridControl(
                            productVO, pecParameter
                    );
                    return DynamicFieldValue.builder(
                            ID,
                            ORIGIN,
                            pecGridControl.build()
                    ).setFixedName(
                            NAME
                    ).build();
                } else {
                    // Example: TIPCONTEST "N" or null reaches here and yields a value with id -2
                    // and no payload.
                    return DynamicFieldValue.builder(
                            ID,
                            ORIGIN,
                            null
                    ).setFixedName(
                            NAME
                    ).build();
                }
            }
        };
    }

}
