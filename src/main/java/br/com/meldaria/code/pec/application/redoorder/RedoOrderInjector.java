/*
 * Builds the visible order-data field for a redo-order product row, whose value is the unit and
 * quantity that product had on an existing order. When a row is injected, the parameter supplies
 * the order id and the row supplies the product. buildDetail reads the matching order line. When
 * that line used a unit other than the product's standard one, it converts the quantity before
 * wrapping unit and quantity in a detail object.
 */
package br.com.meldaria.code.pec.application.redoorder;

import br.com.meldaria.code.pec.adapter.shared.redoorder.PecRedoOrderParameterInject;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.comercial.UnidadeProdutoUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import io.codetec.pec.domain.entity.redoorder.RedoOrderProductDetailInject;
import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.sql.ResultSet;

public class RedoOrderInjector extends DynamicFieldInject {

    private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;
    /**
     * Each of the seven injectors registered in RedoOrderProductFieldsInjector uses its own id
     * from -1 to -7; this one is -7, and the same value tags both the field definition and every
     * value it injects.
     */
    private BigDecimal ID = BigDecimal.valueOf(7L).negate();
    private String NAME = "EDITAR_REFAZER";

    /**
     * Field initializers run before this body, so ORIGIN, ID and NAME are already set when the
     * definition and the injector are built.
     */
    public RedoOrderInjector() {
        setDynamicField();
        setDynamicFieldInjector();
    }

    private void setDynamicField() {
        this.dynamicField = DynamicField.builder(
                ORIGIN,
                ID
        ).setDescription(
                "Dados do Pedido"
        ).setFixedName(
                NAME
        ).setType(
                FieldPresentationTypeEnum.STRING
        ).setName(
                NAME
        ).setShow(
                true
        ).setPK(
                false
        ).build();
    }

    private void setDynamicFieldInjector() {
        this.dynamicFieldInjector = new DynamicFieldInjector() {

            // The row must be a DynamicVO and the parameter a PecRedoOrderParameterInject, or the
            // casts throw ClassCastException; the id argument is not used.
            @Override
            public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {
                DynamicVO productVO = (DynamicVO) dynamicVO;
                PecRedoOrderParameterInject param = (PecRedoOrderParameterInject) parameter;
                return DynamicFieldValue.builder(
                        ID,
                        ORIGIN,
                        buildDetail(param.getIdOrder(), productVO)
                ).setFixedName(
                        NAME
                ).build();
            }
        };
    }

    /**
     * Reads the line of order idOrder with this row's CODPROD; when no line matches, the detail
     * carries an empty unit and zero quantity. Any exception while querying is printed and null is
     * returned instead of a detail.
     */
    private RedoOrderProductDetailInject buildDetail(BigDecimal idOrder, DynamicVO productVO) {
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
            // Only the first matching row is read, so a product appearing on several lines of the
            // order contributes one line's unit and quantity.
            if (rs.next()) {
                unity = rs.getString(1);
                quantity = rs.getBigDecimal(2);
                String control = rs.getString(3);

                // Example: the product's CODVOL is UN and the line was entered as CX, so the
                // stored quantity is converted between CX and UN using the line's CONTROLE value;
                // when the units match it is kept as stored.
                if (isAlternateUnit(unity, productVO)) {
                    quantity = UnidadeProdutoUtils.converteQuantidadePorUnidadeVolume(
                            productVO, quantity, control, productVO.asString("CODVOL"), unity
                    );
                }
            }
            return RedoOrderProductDetailInject.builder(unity, quantity).build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Resources are released in reverse order of acquisition whether the query succeeded,
            // returned or threw.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
    }

    private boolean isAlternateUnit(String unity, DynamicVO productVO) {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();
            // A null unit read from the line is treated as the standard unit, so no conversion
            // happens.
            if (unity == null) {
                return false;
            }
            return !unity.equals(productVO.asString("CODVOL"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            JapeSession.close(hnd);
        }
    }

}
