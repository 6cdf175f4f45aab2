/*
 * Adds a hidden favorite flag to each redo-order product row. The injector takes the row's
 * CODPROD, asks FavoriteHelper whether that product is a favorite and returns the boolean as the
 * value of field id -6. The result depends only on the product code, not on the order or the
 * parameter.
 */
package br.com.meldaria.code.pec.application.redoorder;

import br.com.meldaria.code.pec.adapter.skw.neworder.products.FavoriteHelper;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;

public class RedoOrderProductFavoriteInjector extends DynamicFieldInject {

    private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;
    private BigDecimal ID = BigDecimal.valueOf(6L).negate();
    private String NAME = "FAVORITO";

    public RedoOrderProductFavoriteInjector() {
        setDynamicField();
        setDynamicFieldInjector();
    }

    private void setDynamicField() {
        this.dynamicField = DynamicField.builder(
                ORIGIN,
                ID
        ).setDescription(
                "Favorito"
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

            // The row must be a DynamicVO or the cast fails; the id and parameter arguments are
            // not read.
            @Override
            public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {
                DynamicVO productVO = (DynamicVO) dynamicVO;

                return DynamicFieldValue.builder(
                        ID,
                        ORIGIN,
                        buildFavorite(
                                productVO.asBigDecimal(
                                        "CODPROD"
                                )
                        )
                ).setFixedName(
                        NAME
                ).build();
            }
        };
    }

    /**
     * Passes the product code through unchanged, so the flag is whatever FavoriteHelper reports
     * for that code.
     */
    private boolean buildFavorite(BigDecimal id) {
        return FavoriteHelper.isFavorite(id);
    }

}
