/*
 * Builds the dynamic field values for the details of one service order, keyed by NUMOS on
 * OrdemServico, using the same steps as the list model. buildPkFields adds the NUMOS value, and
 * buildInjectedFields reads the order once and appends one value per configured injector.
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

public class PecCustomServiceOrderDetails extends PecCustomModel {
    private static final String PK = "NUMOS";
    private BigDecimal serviceOrderId;
    private static final String ENTITY = "OrdemServico";

    public PecCustomServiceOrderDetails(PecCustomContext<PecCustomServiceOrderDetails> ctx, BigDecimal serviceOrderId) {
        super(ctx);
        this.serviceOrderId = serviceOrderId;
    }

    @Override
    protected void buildPkFields() {
        // Needs NUMOS in metadataFields; a missing entry makes getId throw NullPointerException.
        PecCustomDynamicField dynamicField = metadataFields.get(PK);
        this.values.add(DynamicFieldValue.builder(dynamicField.getId(), getOrigin(), serviceOrderId).setFixedName(PK).build());

    }

    @Override
    protected void buildInjectedFields() throws Exception {
        // No injectors means no database read and no injected values.
        if (this.injectorsFields != null) {
            JapeWrapper serviceOrderDAO = JapeFactory.dao(ENTITY);
            // Read once by NUMOS and shared by every injector in the loop; each injector gets the
            // key, this record and null.
            DynamicVO serviceOrderVO = serviceOrderDAO.findByPK(serviceOrderId);

            for (DynamicFieldInject dynamicFieldInjector : this.injectorsFields) {
                this.values.add(dynamicFieldInjector.getDynamicFieldInjector().injectValue(serviceOrderId, serviceOrderVO, null));
            }
        }
    }
}
