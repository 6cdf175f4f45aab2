/*
 * Produces the units a redo-order product can be ordered in, each as a pair of unit code and
 * description. The list is exposed both as the visible unit field with id -3 and through the
 * static list method that the price injector reuses. It starts with the standard unit when the
 * product allows it and adds each alternate volume that is marked for display and active. When
 * nothing was added, it falls back to the standard unit alone, so it is never empty.
 */
package br.com.meldaria.code.pec.application.redoorder;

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

public class RedoOrderProductUnitInjector extends DynamicFieldInject {

    private OriginEnum ORIGIN = OriginEnum.NEW_ORDER_PRODUCTS;
    private BigDecimal ID = BigDecimal.valueOf(3L).negate();
    private String NAME = "UNIDADE";

    public RedoOrderProductUnitInjector() {
        setDynamicField();
        setDynamicFieldInjector();
    }

    private void setDynamicField() {
        this.dynamicField = DynamicField.builder(
                ORIGIN,
                ID
        ).setDescription(
                "Unidade dos Produtos"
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

            @Override
            public DynamicFieldValue injectValue(Object id, Object dynamicVO, Object parameter) {
                DynamicVO productVO = (DynamicVO) dynamicVO;

                return DynamicFieldValue.builder(
                        ID,
                        ORIGIN,
                        list(productVO)
                ).setFixedName(
                        NAME
                ).build();
            }
        };
    }

    /**
     * Each option's key is the unit code and its value the DESCRVOL of the linked Volume. The row
     * must have a Volume reference whenever the standard unit is added.
     */
    public static List<KeyValue> list(DynamicVO productVO) {
        Collection<DynamicVO> volumesVOs = (Collection<DynamicVO>) productVO.getProperty("VolumeAlternativo");
        List<KeyValue> options = new ArrayList<KeyValue>();

        // PECUNPADRAO decides whether the standard unit is offered ahead of the alternates.
        if (productVO.asBoolean("PECUNPADRAO")) {
            options.add(
                    KeyValue.builder(
                            productVO.asString(
                                    "CODVOL"
                            ),
                            productVO.asDymamicVO(
                                    "Volume"
                            ).asString(
                                    "DESCRVOL"
                            )
                    ).build()
            );
        }

        // Alternates come from the row's VolumeAlternativo property, and a null collection adds
        // none.
        if (volumesVOs != null) {
            for (DynamicVO volumeVO : volumesVOs) {
                // An alternate is offered only when EXIBEUNI is exactly "S" and ATIVO is true.
                // Codes equal to the standard one are not filtered out, so the same code can
                // appear twice.
                if ("S".equals(volumeVO.asString("EXIBEUNI")) && volumeVO.asBoolean("ATIVO")) {
                    options.add(
                            KeyValue.builder(
                                    volumeVO.asString(
                                            "CODVOL"
                                    ),
                                    volumeVO.asDymamicVO(
                                            "Volume"
                                    ).asString(
                                            "DESCRVOL"
                                    )
                            ).build()
                    );
                }
            }
        }
        // Example: PECUNPADRAO is false and every alternate is hidden or inactive, which leaves
        // the list empty, so the standard unit is added here as the single option.
        if (options.isEmpty()) {
            options.add(
                    KeyValue.builder(
                            productVO.asString(
                                    "CODVOL"
                            ),
                            productVO.asDymamicVO(
                                    "Volume"
                            ).asString(
                                    "DESCRVOL"
                            )
                    ).build()
            );
        }

        return options;
    }

}
