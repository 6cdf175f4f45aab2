/*
 * Defines a hidden product-details field for redo-order product rows, whose value
 * PecProductDetails builds from the product row alone. The constructor first stores the field
 * definition and then the injector, which produces values tagged with the same id -1 and fixed
 * name.
 */
package br.com.meldaria.code.pec.application.redoorder;

import br.com.meldaria.code.pec.adapter.shared.neworder.products.PecProductDetails;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;

public class RedoOrderProductDetailsInjector extends DynamicFieldInject {

    private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;
    private BigDecimal ID = BigDecimal.valueOf(1L).negate();
    private String NAME = "DETAILS";

    public RedoOrderProductDetailsInjector() {
        setDynamicField();
        setDynamicFieldInjector();
    }

    /**
     * setShow(false) marks this field as not shown among the visible columns.
     */
    private void setDynamicField() {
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

            // Only the row is used; the id and parameter arguments are ignored, and the row must
            // be a DynamicVO or the cast fails.
            @Override
            public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {
                DynamicVO productVO = (DynamicVO) dynamicVO;
                PecProductDetails details = new PecProductDetails(productVO);
                return DynamicFieldValue.builder(
                        ID,
                        ORIGIN,
                        details.build()
                ).setFixedName(
                        NAME
                ).build();
            }
        };
    }

}
