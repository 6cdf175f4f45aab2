/*
 * Builds the dynamic field values for one product identified by id. For each configured injector
 * it uses the Produto record, read once by that key, and appends the injected value. Its key field
 * is left to the inherited buildPkFields, since this class does not override it.
 */
package br.com.meldaria.code.pec.adapter.custom.serviceorder.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import io.codetec.pec.domain.entity.search.DynamicFieldInject;

import java.math.BigDecimal;

public class PecCustomProduct extends PecCustomModel {
    private static final String PK = "CODPROD";
    private static final String ENTITY = "Produto";
    private BigDecimal id;

    public PecCustomProduct(PecCustomContext<PecCustomProduct> ctx, BigDecimal idProduct) {
        super(ctx);

        this.id = idProduct;
    }

    @Override
    protected void buildInjectedFields() throws Exception {
        if (this.injectorsFields != null) {
            JapeWrapper serieDAO = JapeFactory.dao(ENTITY);
            // A single findByPK serves every injector; the record is passed along with the key and
            // a null third argument.
            DynamicVO serieVO = serieDAO.findByPK(id);

            for (DynamicFieldInject campoDinamicoInjector : this.injectorsFields) {
                this.values.add(campoDinamicoInjector.getDynamicFieldInjector().injectValue(id, serieVO, null));
            }
        }
    }

    public BigDecimal getId() {
        return id;
    }
}
