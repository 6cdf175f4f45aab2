/*
 * Builds the visible price field for redo-order product rows: a list of unit-to-price pairs, one
 * per unit offered by RedoOrderProductUnitInjector.list. Grid products (TIPCONTEST "G") take their
 * prices from a PecGridControl held in the session under a key built from the product code. Other
 * products get a base price from the parameter's price calculator at the product's default
 * location. Units other than the standard one get a converted price through ComercialUtils, and a
 * unit whose conversion throws is left out.
 */
package br.com.meldaria.code.pec.application.redoorder;

import br.com.meldaria.code.pec.adapter.shared.neworder.PecGridControl;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.model.PecProductParameterInject;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.comercial.ComercialUtils;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RedoOrderProductPriceInjector extends DynamicFieldInject {

    private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;
    private BigDecimal ID = BigDecimal.valueOf(4L).negate();
    private String NAME = "VALOR";

    public RedoOrderProductPriceInjector() {
        setDynamicField();
        setDynamicFieldInjector();
    }

    private void setDynamicField() {
        this.dynamicField = DynamicField.builder(
                ORIGIN,
                ID
        ).setDescription(
                "Preço por unidade"
        ).setFixedName(
                NAME
        ).setType(
                FieldPresentationTypeEnum.FLOAT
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

            @Override
            public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {
                DynamicVO productVO = (DynamicVO) dynamicVO;
                PecProductParameterInject pecParameter = (PecProductParameterInject) parameter;

                return DynamicFieldValue.builder(
                        ID,
                        ORIGIN,
                        buildPrice(productVO, pecParameter)
                ).setFixedName(
                        NAME
                ).build();
            }
        };
    }

    private List<KeyValue> buildPrice(DynamicVO productVO, PecProductParameterInject pecParameter) {
        // Units are computed with the same rules as the unit field, so prices line up with the
        // offered units except where a conversion fails.
        List<KeyValue> units = RedoOrderProductUnitInjector.list(productVO);

        if ("G".equals(productVO.asString("TIPCONTEST"))) {
            List<KeyValue> options = new ArrayList<KeyValue>();
            // Grid control kept in the session per product; cleared once the prices are built
            PecGridControl pecGridControl = (PecGridControl) JapeSession.getProperty("pec.grid.control." + productVO.asBigDecimal("CODPROD"), null);
            // The session value is dereferenced here, so a PecGridControl must already be stored
            // under this product's key in the same session.
            BigDecimal bestPrice = pecGridControl.getBestPrice();
            BigDecimal ceilingPrice = pecGridControl.getCeilingPrice();

            for (KeyValue un : units) {
                // The standard unit gets the grid control's own price. Every other unit gets a
                // two-element array: the converted best price followed by the converted ceiling
                // price.
                if (un.getKey().toString().equals(productVO.asString("CODVOL"))) {
                    options.add(KeyValue.builder(un.getKey(), pecGridControl.getPrice()).build());
                } else {
                    try {
                        options.add(KeyValue.builder(
                                un.getKey().toString(),
                                new BigDecimal[]{
                                        ComercialUtils.calcularVolumeAlternativo(productVO.asBigDecimal("CODPROD"), un.getKey().toString(), " ", BigDecimal.ONE, bestPrice).getVlrVolAlternativo(),
                                        ComercialUtils.calcularVolumeAlternativo(productVO.asBigDecimal("CODPROD"), un.getKey().toString(), " ", BigDecimal.ONE, ceilingPrice).getVlrVolAlternativo()
                                }
                        ).build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // This runs after the loop, so the entry is cleared even when some conversions failed;
            // an exception thrown before this line leaves it in place.
            JapeSession.putProperty("pec.grid.control." + productVO.asBigDecimal("CODPROD"), null);

            return options;
        }
        return buildSimplePrice(productVO.asBigDecimal("CODPROD"), units, productVO.asString("CODVOL"), pecParameter);
    }

    /**
     * Example: units UN and CX, unitType UN and a base price of 10 give UN mapped to 10 and CX
     * mapped to the price of one CX computed from 10; if converting CX throws, the list holds only
     * UN.
     */
    private List<KeyValue> buildSimplePrice(BigDecimal idProduct, List<KeyValue> units, String unitType, PecProductParameterInject pecParameter) {
        List<KeyValue> options = new ArrayList<KeyValue>();
        // The product's default location is looked up first because the base price is calculated
        // for that location.
        BigDecimal idLocation = pecParameter.getPecDefaultLocation().find(
                idProduct
        );
        BigDecimal basePrice = pecParameter.getPecPrice().calculate(idProduct, " ", idLocation);

        for (KeyValue un : units) {
            if (un.getKey().toString().equals(unitType)) {
                options.add(KeyValue.builder(un.getKey(), basePrice).build());
            } else {
                try {
                    // The cast to String relies on unit keys being strings, as
                    // RedoOrderProductUnitInjector.list builds them from CODVOL.
                    options.add(KeyValue.builder(un.getKey(), ComercialUtils.calcularVolumeAlternativo(idProduct, (String) un.getKey(), " ", BigDecimal.ONE, basePrice).getVlrVolAlternativo()).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return options;
    }

}
