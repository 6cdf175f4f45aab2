/*
 * Adds the stock field to redo-order product rows, with a list of key-value options that PecStock
 * produces from the row and the parameter's default-location lookup. Whether the field is shown is
 * decided by NovoPedidoHelper.exibeEstoque() when the injector is constructed. A change to that
 * setting therefore affects only injectors created afterwards.
 */
package br.com.meldaria.code.pec.application.redoorder;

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

public class RedoOrderProductStockInjector extends DynamicFieldInject {

    private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;
    private BigDecimal ID = BigDecimal.valueOf(5L).negate();
    private String NAME = "ESTOQUE";

    public RedoOrderProductStockInjector() {
        setDynamicField();
        setDynamicFieldInjector();
    }

    /**
     * The show flag is read once per construction, and RedoOrderProductFieldsInjector creates new
     * instances on each call, so each of its calls reads the setting anew.
     */
    private void setDynamicField() {
        this.dynamicField = DynamicField.builder(
                ORIGIN,
                ID
        ).setDescription(
                "Estoque por unidade"
        ).setFixedName(
                NAME
        ).setType(
                FieldPresentationTypeEnum.FLOAT
        ).setName(
                NAME
        ).setShow(
                NovoPedidoHelper.exibeEstoque()
        ).setPK(
                false
        ).build();
    }

    private void setDynamicFieldInjector() {
        this.dynamicFieldInjector = new DynamicFieldInjector() {

            @Override
            public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {
                DynamicVO productVO = (DynamicVO) dynamicVO;
                // The parameter must be a PecProductParameterInject. Its default-location lookup
                // is passed to PecStock, so stock uses the same location source as the non-grid
                // price calculation.
                PecProductParameterInject pecParameter = (PecProductParameterInject) parameter;

                PecStock pecStock = new PecStock(
                        productVO, pecParameter.getPecDefaultLocation()
                );

                List<KeyValue> options = pecStock.build();

                return DynamicFieldValue.builder(
                        ID,
                        ORIGIN,
                        options
                ).setFixedName(
                        NAME
                ).build();
            }
        };
    }

}
