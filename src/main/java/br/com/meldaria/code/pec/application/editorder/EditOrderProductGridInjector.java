/*
 * Supplies a hidden product-row field named GRID, with id -2. For products whose TIPCONTEST is
 * "G", the injector builds a PecGridControl from the row and the parameter and uses its result as
 * the value. For every other product the field is still emitted, but with a null value.
 */
package br.com.meldaria.code.pec.application.editorder;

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

public class EditOrderProductGridInjector extends DynamicFieldInject {

    private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;
    private BigDecimal ID = BigDecimal.valueOf(2).negate();
    private String NAME = "GRID";

    public EditOrderProductGridInjector() {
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

                DynamicVO productVO = (DynamicVO) dynamicVO;

                // The constant-first equals sends a null TIPCONTEST to the else branch.
                if("G".equals(productVO.asString("TIPCONTEST"))){
                    // The parameter is cast only for grid products, so other products never depend
                    // on its type.
                    PecProductParameterInject pecParameter  = (PecProductParameterInject) parameter;
                    PecGridControl pecGridControl = new PecGridControl(productVO, pecParameter);
                    return DynamicFieldValue
                            .builder(ID, ORIGIN, pecGridControl.build())
                            .setFixedName(NAME)
                            .build();
                }else{
                    // The value is still built, with null contents, so every row carries a GRID
                    // entry.
                    return DynamicFieldValue
                            .builder(ID, ORIGIN, null)
                            .setFixedName(NAME)
                            .build();
                }

            }
        };
    }

}
