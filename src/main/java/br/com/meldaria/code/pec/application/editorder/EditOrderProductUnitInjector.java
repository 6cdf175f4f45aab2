/*
 * Defines the unit field (name UNIDADE, id -3, string, always shown) for new-order product rows.
 * Its injector hands each product record to the static list method, which turns the product's
 * units into key/value pairs of unit code (CODVOL) and unit description (DESCRVOL). Because list
 * is public and static, it can also be called without an injector instance.
 */
package br.com.meldaria.code.pec.application.editorder;

import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EditOrderProductUnitInjector extends DynamicFieldInject {

    /**
     * Origem do campo dinâmico.
     */
    private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;

    /**
     * ID do campo dinâmico.
     */
    private BigDecimal ID = BigDecimal.valueOf(3).negate();

    /**
     * Nome do campo dinâmico.
     */
    private String NAME = "UNIDADE";

    /**
     * Construtor padrão do campo dinâmico unidade.
     */
    public EditOrderProductUnitInjector () {
        setDynamicField();
        setDynamicFieldInjector();
    }

    private void setDynamicField() {
        dynamicField = DynamicField//
                .builder(ORIGIN, ID)//
                .setDescription("Unidade dos Produtos")//
                .setFixedName(NAME)//
                .setType(FieldPresentationTypeEnum.STRING)//
                .setName(NAME)//
                .setShow(true)//
                .setPK(false)//
                .build();

    }

    private void setDynamicFieldInjector() {
        dynamicFieldInjector = new DynamicFieldInjector() {
            @Override
            public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {

                DynamicVO productVO = (DynamicVO) dynamicVO;
                return DynamicFieldValue//
                        .builder(ID, ORIGIN, list(productVO))//
                        .setFixedName(NAME)//
                        .build();
            }
        };
    }

    /**
     * The options come out in a fixed order: the product's default unit first when PECUNPADRAO is
     * true, then each qualifying alternative unit in collection order. If none of these qualify,
     * the default unit is added as a fallback, so the result is never empty. Example: PECUNPADRAO
     * false and two alternatives, one with EXIBEUNI "N", gives just the other one; if both were
     * excluded, the result would be the default unit alone. Duplicate codes are not removed.
     */
    public static List<KeyValue> list(DynamicVO productVO) {

        // This is an unchecked cast of the related alternative units; it is null when the relation
        // holds nothing, which the null check below handles.
        Collection<DynamicVO> volumesVOs = (Collection<DynamicVO>) productVO.getProperty("VolumeAlternativo");
        List<KeyValue> options = new ArrayList<>();
        // asBoolean turns the stored flag into the decision to list the default unit first.
        if (productVO.asBoolean("PECUNPADRAO")) {
            options.add(KeyValue//
                    .builder(productVO.asString("CODVOL"), productVO.asDymamicVO("Volume").asString("DESCRVOL"))//
                    .build());
        }
        if (volumesVOs != null) {
            for (DynamicVO volumeVO : volumesVOs) {
                // Putting "S" first keeps a null EXIBEUNI from throwing; an alternative unit must
                // be both shown and active to become an option.
                if ("S".equals(volumeVO.asString("EXIBEUNI")) && volumeVO.asBoolean("ATIVO")) {
                    options.add(KeyValue//
                            .builder(volumeVO.asString("CODVOL"), volumeVO.asDymamicVO("Volume").asString("DESCRVOL"))//
                            .build());
                }
            }
        }
        // This fallback fires when PECUNPADRAO is false and no alternative unit qualifies, so a
        // product always offers at least its own CODVOL.
        if (options.isEmpty()) {
            options.add(KeyValue//
                    .builder(productVO.asString("CODVOL"), productVO.asDymamicVO("Volume").asString("DESCRVOL"))//
                    .build());
        }
        return options;
    }
}
