/*
 * Supplies default implementations for every service order operation a custom module can provide:
 * each method throws CustomDefaultResponseException instead of returning a response. A module's
 * class extends this one and overrides only the operations it handles.
 * PecCustomNewServiceOrderAction creates that subclass and forwards its own calls to it, so an
 * operation left unoverridden reaches the caller as that exception.
 */
package br.com.meldaria.code.pec.adapter.custom.serviceorder.facades;

import br.com.meldaria.code.pec.adapter.custom.commons.model.PecCustomFieldOption;
import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomListServiceOrder;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomProduct;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomSerie;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomServiceOrder;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomServiceOrderDetails;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomServiceOrderItem;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomServiceOrderResponse;

/**
 * Interface para o adaptador customizado
 */
public abstract class PecCustomNewServiceOrder {
    /**
     * Default for field options; its response is a plain list, not paged like the series, product,
     * service order and item lookups below.
     */
    public PecCustomListResponse<PecCustomFieldOption> listFieldOptions(PecCustomContext<PecCustomFieldOption> ctx) throws Exception {
        throw new CustomDefaultResponseException();
    }

    /**
     * Default save; an override receives the incoming order typed as PecCustomServiceOrder and
     * returns a response carrying a PecCustomServiceOrderResponse.
     */
    public PecCustomResponse<PecCustomServiceOrderResponse> save(PecCustomContext<PecCustomServiceOrderResponse> ctx, PecCustomServiceOrder serviceOrder) throws Exception {
        throw new CustomDefaultResponseException();
    }

    public PecCustomPageResponse<PecCustomSerie> listSeries(PecCustomContext<PecCustomSerie> ctx) throws Exception {
        throw new CustomDefaultResponseException();
    }

    public PecCustomPageResponse<PecCustomProduct> listProducts(PecCustomContext<PecCustomProduct> ctx) throws Exception {
        throw new CustomDefaultResponseException();
    }

    public PecCustomPageResponse<PecCustomListServiceOrder> listServiceOrder(PecCustomContext<PecCustomListServiceOrder> ctx) throws Exception {
        throw new CustomDefaultResponseException();
    }

    /**
     * Default for one order's details; it answers with a single PecCustomResponse rather than a
     * page.
     */
    public PecCustomResponse<PecCustomServiceOrderDetails> findServiceOrderDetails(PecCustomContext<PecCustomServiceOrderDetails> ctx) throws Exception {
        throw new CustomDefaultResponseException();
    }
    /**
     * Default for an order's items, paged like the listing methods above.
     */
    public PecCustomPageResponse<PecCustomServiceOrderItem> findServiceOrderItems(PecCustomContext<PecCustomServiceOrderItem> ctx) throws Exception {
        throw new CustomDefaultResponseException();
    }
}
