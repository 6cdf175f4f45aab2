/*
 * Defines the per-unit stock field (name ESTOQUE, id -5, float) shown on new-order product rows,
 * together with the injector that computes its value for each product. The constructor first
 * builds the field definition and then the injector; both go into fields inherited from
 * DynamicFieldInject. For each product, the injector passes the product record and the default
 * location from the request parameter to PecStock, and wraps the key/value list that PecStock
 * returns under the same id, origin and name.
 */
package br.com.meldaria.code.pec.application.editorder;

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

public class EditOrderProductStockInjector extends DynamicFieldInject {

    /**
     * Origem do campo dinâmico.
     */
    private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;

    /**
     * ID do campo dinâmico.
     */
    private BigDecimal ID = BigDecimal.valueOf(5).negate();

    /**
     * Nome do campo dinâmico.
     */
    private String NAME = "ESTOQUE";

    /**
     * Construtor padrão do campo dinâmico estoque.
     */
    public EditOrderProductStockInjector () {
        // The field initializers for ORIGIN, ID and NAME run before this constructor body, so both
        // builders below already see their values.
        setDynamicField();
        setDynamicFieldInjector();
    }

    private void setDynamicField() {
        dynamicField = DynamicField//
                .builder(ORIGIN, ID)//
                .setDescription("Estoque por unidade")//
                .setFixedName(NAME)//
                .setType(FieldPresentationTypeEnum.FLOAT)//
                .setName(NAME)//
                .setShow(NovoPedidoHelper.exibeEstoque())//
                .setPK(false)//
                .build();
    }

    private void setDynamicFieldInjector() {
        dynamicFieldInjector = new DynamicFieldInjector() {
            @Override
            public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {

                // Both casts throw ClassCastException if a caller passes another type; the
                // parameter must be a PecProductParameterInject carrying the default location.
                DynamicVO productVO = (DynamicVO) dynamicVO;
                PecProductParameterInject pecParameter = (PecProductParameterInject) parameter;
                PecStock pecStock = new PecStock(productVO, pecParameter.getPecDefaultLocation());
                List<KeyValue> options = pecStock.build();

                // The id and origin here must match the field definition above, or the value will
                // not pair with the ESTOQUE field.
                return DynamicFieldValue//
                        .builder(ID, ORIGIN, options)//
                        .setFixedName(NAME)//
                        .build();
            }
        };
    }
}
