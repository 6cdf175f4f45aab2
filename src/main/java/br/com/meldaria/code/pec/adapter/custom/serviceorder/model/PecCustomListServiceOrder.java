/*
 * Builds the dynamic field values for one service order shown in a list, keyed by NUMOS on the
 * OrdemServico entity. buildPkFields adds the NUMOS value. buildInjectedFields reads the order
 * once by that key and appends one value per configured injector to the values inherited from
 * PecCustomModel.
 */
package br.com.meldaria.code.pec.adapter.custom.serviceorder.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomDynamicField;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;

import java.math.BigDecimal;

public class PecCustomListServiceOrder extends PecCustomModel {
    private static final String PK = "NUMOS";
    private BigDecimal serviceOrderId;
    private static final String ENTITY = "OrdemServico";

    public PecCustomListServiceOrder(PecCustomContext<PecCustomListServiceOrder> ctx, BigDecimal serviceOrderId) {
        super(ctx);
        this.serviceOrderId = serviceOrderId;
    }

    @Override
    protected void buildPkFields() {
        // NUMOS must be present in metadataFields; otherwise dynamicField is null and getId throws
        // NullPointerException.
        PecCustomDynamicField dynamicField = metadataFields.get(PK);
        this.values.add(DynamicFieldValue.builder(dynamicField.getId(), getOrigin(), serviceOrderId).setFixedName(PK).build());

    }

    @Override
    public void buildInjectedFields() throws Exception {
        // With no injectors configured, the database read is skipped and no values are added.
        if (this.injectorsFields != null) {
            JapeWrapper serviceOrderDAO = JapeFactory.dao(ENTITY);
            // One lookup serves all injectors; each receives the key, this record and null as its
            // third argument.
            DynamicVO serviceOrderVO = serviceOrderDAO.findByPK(serviceOrderId);

            for (DynamicFieldInject dynamicFieldInjector : this.injectorsFields) {
                this.values.add(dynamicFieldInjector.getDynamicFieldInjector().injectValue(serviceOrderId, serviceOrderVO, null));
            }
        }
    }

    public BigDecimal getServiceOrderId() {
        return serviceOrderId;
    }
}
