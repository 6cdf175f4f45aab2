/*
 * Supplies a visible FLOAT field named VALOR, with id -4, whose value is a list of unit-to-price
 * pairs for a product row. Grid products take prices from a PecGridControl stored in the
 * JapeSession under "pec.grid.control." plus CODPROD, and the entry is cleared afterwards. Other
 * products get a base price from the default location and the price source in the parameter.
 * Alternate units are priced through the platform's volume conversion on one unit's price.
 */
package br.com.meldaria.code.pec.application.editorder;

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

public class EditOrderProductPriceInjector extends DynamicFieldInject {

    private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;
    private BigDecimal ID = BigDecimal.valueOf(4).negate();
    private String NAME = "VALOR";

    public EditOrderProductPriceInjector() {
        setDynamicField();
        setDynamicFieldInjector();
    }

    private void setDynamicField() {

        dynamicField = DynamicField
                .builder(ORIGIN,ID)
                .setDescription("Preço por unidade")
                .setFixedName(NAME)
                .setType(FieldPresentationTypeEnum.FLOAT)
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

                // A parameter of another type throws ClassCastException here.
                PecProductParameterInject pecParameter = (PecProductParameterInject) parameter;
                return DynamicFieldValue
                        .builder(ID,ORIGIN,buildPrice(productVO, pecParameter))
                        .setFixedName(NAME)
                        .build();
            }
        };
    }

    private List<KeyValue> buildPrice(DynamicVO productVO, PecProductParameterInject pecParameter) {

        // The units come back as KeyValue entries whose keys are unit codes, and one price entry
        // is produced per unit.
        List<KeyValue> units = EditOrderProductUnitInjector.list(productVO);
        if("G".equals(productVO.asString("TIPCONTEST"))){
            List<KeyValue> options = new ArrayList<>();
            // If no control is stored under this key, getBestPrice below throws
            // NullPointerException.
            PecGridControl pecGridControl = (PecGridControl) JapeSession.getProperty("pec.grid.control." + productVO.asBigDecimal("CODPROD"),null);

            BigDecimal bestPrice = pecGridControl.getBestPrice();
            BigDecimal ceilingPrice = pecGridControl.getCeilingPrice();

            for (KeyValue un : units){
                // The product's own CODVOL receives the control's price unchanged. Every other
                // unit receives a two-element array with the converted best and ceiling prices.
                if(un.getKey().toString().equals(productVO.asString("CODVOL"))){
                    options.add(KeyValue.builder(un.getKey(), pecGridControl.getPrice()).build());
                }else{
                    try{
                        options.add(KeyValue.builder(un.getKey().toString(),
                                new BigDecimal[]{ComercialUtils.calcularVolumeAlternativo(productVO.asBigDecimal("CODPROD"),un.getKey().toString()," ",BigDecimal.ONE,bestPrice).getVlrVolAlternativo(),
                                        ComercialUtils.calcularVolumeAlternativo(productVO.asBigDecimal("CODPROD"),un.getKey().toString()," ",BigDecimal.ONE,ceilingPrice).getVlrVolAlternativo()}).build());
                    }catch (Exception e){
                        // A unit whose conversion fails is left out of the list, and the remaining
                        // units are still priced.
                        e.printStackTrace();
                    }
                }
            }

            // Clearing the property stops a later call for the same product from reusing this
            // control. The clear is skipped if an uncaught exception leaves the loop.
            JapeSession.putProperty("pec.grid.control." + productVO.asBigDecimal("CODPROD"),null);
            return options;
        }else{
           return buildSimplePrice(productVO.asBigDecimal("CODPROD"), units,productVO.asString("CODVOL"), pecParameter);
        }
    }

    private List<KeyValue> buildSimplePrice(BigDecimal idProduct, List<KeyValue> units, String unitType, PecProductParameterInject pecParameter) {
        List<KeyValue> options = new ArrayList<>();
        // The product's default location is resolved first, because the base price is calculated
        // for that location.
        BigDecimal idLocation = pecParameter.getPecDefaultLocation().find(idProduct);
        BigDecimal basePrice = pecParameter.getPecPrice().
            calculate(idProduct," ",idLocation);

        for(KeyValue un : units){
            if(un.getKey().toString().equals(unitType)){
                // Example: with units [UN, CX] and unitType UN, UN maps to basePrice and CX maps
                // to the converted price for one CX.
                options.add(KeyValue.builder(un.getKey(), basePrice).build());
            }else{
                try {
                    // The key is cast to String here, and a non-String key throws
                    // ClassCastException, which the catch below absorbs.
                    options.add(KeyValue
                            .builder(un.getKey(), ComercialUtils.calcularVolumeAlternativo(idProduct,(String) un.getKey()," ",BigDecimal.ONE, basePrice).getVlrVolAlternativo())
                            .build());

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Units whose conversion failed are absent, so the list can be shorter than units, or
        // empty.
        return options;
    }
}
