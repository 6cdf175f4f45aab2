/*
 * Identifies one item of a service order by the composite key NUMOS and NUMITEM on
 * ItemOrdemServico and adds both parts as dynamic field values. It overrides only buildPkFields,
 * so injected fields come from the inherited behaviour.
 */
package br.com.meldaria.code.pec.adapter.custom.serviceorder.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomDynamicField;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

import io.codetec.pec.domain.entity.search.DynamicFieldValue;

import java.math.BigDecimal;

public class PecCustomServiceOrderItem extends PecCustomModel {
    private static final String PK_1 = "NUMOS";
    private static final String PK_2 = "NUMITEM";
    private BigDecimal serviceOrderId;
    private BigDecimal itemId;
    private static final String ENTITY = "ItemOrdemServico";

    public PecCustomServiceOrderItem(PecCustomContext<PecCustomServiceOrderItem> ctx, BigDecimal serviceOrderId, BigDecimal itemId) {
        super(ctx);
        this.serviceOrderId = serviceOrderId;
        this.itemId = itemId;
    }

    @Override
    protected void buildPkFields() {
        // Both key fields must exist in metadataFields, or the matching getId call throws
        // NullPointerException.
        PecCustomDynamicField serviceOrderIdDynamicField = metadataFields.get(PK_1);
        PecCustomDynamicField itemIdDynamicField = metadataFields.get(PK_2);
        // Values are added order number first, then item number, each under its fixed column name;
        // for order 10, item 2, it adds NUMOS 10 and then NUMITEM 2.
        this.values.add(DynamicFieldValue.builder(serviceOrderIdDynamicField.getId(), getOrigin(), serviceOrderId).setFixedName(PK_1).build());
        this.values.add(DynamicFieldValue.builder(itemIdDynamicField.getId(), getOrigin(), itemId).setFixedName(PK_2).build());
    }

    public BigDecimal getServiceOrderId() {
        return serviceOrderId;
    }

    public BigDecimal getItemId() {
        return itemId;
    }
}
