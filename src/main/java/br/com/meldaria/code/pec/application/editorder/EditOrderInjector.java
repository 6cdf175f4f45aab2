/*
 * Supplies a visible product-row field named EDITAR_REFAZER, with id -7, for an order being
 * edited. Its value is the unit and quantity already recorded for that product on the order's
 * items. The constructor builds the field descriptor and the injector. At injection time the row
 * and parameter are cast, TGFITE is queried by order number and product code, and the quantity is
 * converted when the item's unit differs from the product's CODVOL.
 */
package br.com.meldaria.code.pec.application.editorder;

import br.com.meldaria.code.pec.adapter.shared.editorder.PecEdidOrderParameterInject;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.comercial.UnidadeProdutoUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import io.codetec.pec.domain.entity.editorder.EditOrderProductDetailInject;
import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.sql.ResultSet;

public class EditOrderInjector extends DynamicFieldInject {

    private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;
    /**
     * The descriptor and the value are both built from ID, ORIGIN and NAME, so these must stay
     * equal for the value to match its field.
     */
    private BigDecimal ID = BigDecimal.valueOf(7).negate();
    private String NAME = "EDITAR_REFAZER";

    public EditOrderInjector() {
        // Both calls fill fields inherited from DynamicFieldInject and must run before
        // getDynamicField or the injector is used.
        setDynamicField();
        setDynamicFieldInjector();
    }

    private void setDynamicField() {

        dynamicField = DynamicField
                .builder(ORIGIN,ID)
                .setDescription("Dados do Pedido")
                .setFixedName(NAME)
                .setType(FieldPresentationTypeEnum.STRING)
                .setName(NAME)
                .setShow(true)
                .setPK(false)
                .build();
    }

    private void setDynamicFieldInjector() {
        dynamicFieldInjector = new DynamicFieldInjector() {
            @Override
            public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {

                DynamicVO productVO = (DynamicVO) dynamicVO;

                // A parameter of any other type throws ClassCastException here, outside the try in
                // buildDetail.
                PecEdidOrderParameterInject param = (PecEdidOrderParameterInject) parameter;

                return DynamicFieldValue
                        .builder(ID, ORIGIN,buildDetail(param.getIdOrder(), productVO))
                        .setFixedName(NAME)
                        .build();
            }
        };
    }

    private EditOrderProductDetailInject buildDetail(BigDecimal idOrder, DynamicVO productVO) {
        // These defaults are returned when no item matches: quantity zero and an empty unit.
        BigDecimal quantity = BigDecimal.ZERO;
        String unity = "";
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT CODVOL, QTDNEG, CONTROLE FROM TGFITE ");
            sql.appendSql("WHERE NUNOTA = :NUNOTA ");
            sql.appendSql("AND CODPROD = :CODPROD ");
            sql.setNamedParameter("NUNOTA", idOrder);
            sql.setNamedParameter("CODPROD", productVO.asBigDecimal("CODPROD"));
            ResultSet rs = sql.executeQuery();
            // Only the first matching row is read if the product appears on several items of the
            // order.
            if(rs.next()) {
                unity = rs.getString(1);
                quantity = rs.getBigDecimal(2);
                String control = rs.getString(3);
                // Example: the item was sold in CX while the product's CODVOL is UN. The platform
                // conversion then receives the product, the item quantity, the item's CONTROLE, UN
                // and CX.
                if(isAlternateUnit(unity, productVO)){
                   quantity = UnidadeProdutoUtils.converteQuantidadePorUnidadeVolume(productVO,quantity,control, productVO.asString("CODVOL"), unity);
                }
            }

            // On any exception, the stack trace is printed and the method falls through to return
            // null, so the field value is null.
            return EditOrderProductDetailInject.builder(unity, quantity).build();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Resources are released in reverse order of acquisition, even when the query fails.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
        return null;
    }

    /**
     * Returns false when the item's unit is null or an exception occurs. Otherwise it returns true
     * when the unit differs from the product's CODVOL.
     */
    private boolean isAlternateUnit(String unity, DynamicVO productVO) {
        JapeSession.SessionHandle hnd = null;
        try {
            // This opens a session of its own, nested inside the one held by buildDetail, and the
            // finally closes it even on the early return.
            hnd = JapeSession.open();
            if(unity == null){
                return false;
            }else{
                return !unity.equals(productVO.asString("CODVOL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
        return false;
    }
}
