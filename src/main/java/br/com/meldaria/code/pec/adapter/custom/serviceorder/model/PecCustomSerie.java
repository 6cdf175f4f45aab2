/*
 * Builds the dynamic field values for one series identified by a String key stored under CODBEM.
 * buildPkFields adds that key value, and buildInjectedFields reads the record once and appends one
 * value per configured injector.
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

public class PecCustomSerie extends PecCustomModel {
    private static final String PK = "CODBEM";
    private String id;

    public PecCustomSerie(PecCustomContext<PecCustomSerie> ctx, String idSerie) {
        super(ctx);

        this.id = idSerie;
    }

    @Override
    protected void buildPkFields() {
        // CODBEM must be in metadataFields, or getId throws NullPointerException.
        PecCustomDynamicField dynamicField = metadataFields.get(PK);
        this.values.add(DynamicFieldValue.builder(dynamicField.getId(), getOrigin(), id).setFixedName(PK).build());
    }

    @Override
    protected void buildInjectedFields() throws Exception {
        if (this.injectorsFields != null) {
            // The entity comes from the context rather than a fixed name, so the String key must
            // match the primary key of whatever entity ctx names.
            JapeWrapper serieDAO = JapeFactory.dao(this.ctx.getEntity());
            DynamicVO serieVO = serieDAO.findByPK(id);

            for (DynamicFieldInject campoDinamicoInjector : this.injectorsFields) {
                this.values.add(campoDinamicoInjector.getDynamicFieldInjector().injectValue(id, serieVO, null));
            }
        }
    }

    public String getId() {
        return id;
    }
}
