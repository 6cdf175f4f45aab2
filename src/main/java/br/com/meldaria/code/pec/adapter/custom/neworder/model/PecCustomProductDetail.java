/*
 * Carries a product id for a detail request and, when the parent model has dynamic field
 * injectors, reads the matching row of the Produto entity once and appends one injected value per
 * injector to the inherited values list.
 */
package br.com.meldaria.code.pec.adapter.custom.neworder.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import io.codetec.pec.domain.entity.search.DynamicFieldInject;

import java.math.BigDecimal;

public class PecCustomProductDetail extends PecCustomModel {

    private static final String PK = "CODPROD";
    private static final String ENTITY = "Produto";
    private BigDecimal id;

    public PecCustomProductDetail(PecCustomContext<PecCustomProductDetail> ctx, BigDecimal idProduct) {
        super(ctx);
        this.id = idProduct;
    }

    @Override
    protected void buildInjectedFields() throws Exception {
        // Skipping the lookup when injectorsFields is null avoids a database read for models that
        // inject nothing.
        if (injectorsFields != null) {
            JapeWrapper serieDAO = JapeFactory.dao(ENTITY);
            DynamicVO serieVO = serieDAO.findByPK(id);
            for (DynamicFieldInject campoDinamicoInjector : injectorsFields) {
                // The record found by findByPK is shared by every injector; parameters come from
                // ctx.getRequest() rather than the page request.
                values.add(campoDinamicoInjector.getDynamicFieldInjector().injectValue(id, serieVO, ctx.getRequest().getParameterFieldsInject()));
            }
        }
    }

    public BigDecimal getId() {
        return id;
    }
}
