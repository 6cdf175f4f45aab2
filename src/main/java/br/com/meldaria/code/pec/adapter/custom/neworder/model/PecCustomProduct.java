/*
 * Wraps a product id for a PecCustomContext and, when the parent model supplies dynamic field
 * injectors, loads the matching Produto record once and asks each injector for a value that is
 * appended to the inherited values list.
 */
package br.com.meldaria.code.pec.adapter.custom.neworder.model;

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
        // injectorsFields and values come from PecCustomModel; with no injectors, no database
        // lookup happens.
        if (injectorsFields != null) {
            JapeWrapper serieDAO = JapeFactory.dao(ENTITY);
            DynamicVO serieVO = serieDAO.findByPK(id);
            for (DynamicFieldInject campoDinamicoInjector : injectorsFields) {
                // Each injector gets the id, the same loaded record and the parameters from the
                // context's page request, whereas the detail model reads them from getRequest().
                values.add(campoDinamicoInjector.getDynamicFieldInjector()
                        .injectValue(id, serieVO, ctx.getPageRequest().getParameterFieldsInject()));
            }
        }
    }

    public BigDecimal getId() {
        return id;
    }
}
