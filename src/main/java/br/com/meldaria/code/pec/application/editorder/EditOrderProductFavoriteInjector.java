/*
 * Supplies a hidden product-row field named FAVORITO, with id -6. For each row, the injector reads
 * the product code and returns whether FavoriteHelper marks that product as a favourite.
 */
package br.com.meldaria.code.pec.application.editorder;

import br.com.meldaria.code.pec.adapter.skw.neworder.products.FavoriteHelper;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;

public class EditOrderProductFavoriteInjector  extends DynamicFieldInject {

    private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;
    private BigDecimal ID = BigDecimal.valueOf(6).negate();
    private String NAME = "FAVORITO";

    public EditOrderProductFavoriteInjector() {
        // Both calls fill fields inherited from DynamicFieldInject.
        setDynamicField();
        setDynamicFieldInjector();
    }

    private void setDynamicField() {

        dynamicField = DynamicField
                .builder(ORIGIN,ID)
                .setDescription("Favorito")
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

                // The id and parameter arguments are unused, and only CODPROD is read from the
                // row.
                DynamicVO productVO = (DynamicVO) dynamicVO;

                return DynamicFieldValue
                        .builder(ID,ORIGIN,buildFavorite( productVO.asBigDecimal("CODPROD")))
                        .setFixedName(NAME)
                        .build();
            }
        };
    }

    /**
     * This delegates to FavoriteHelper, and the boolean result is boxed when passed to the value
     * builder.
     */
    private boolean buildFavorite(BigDecimal id) {
        return FavoriteHelper.isFavorite(id);
    }
}
