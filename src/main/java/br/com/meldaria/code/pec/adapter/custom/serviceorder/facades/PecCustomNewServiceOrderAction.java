/*
 * Wraps a service order implementation loaded at run time from a custom module and exposes its
 * operations under PecCustomAction. The three-argument constructor resolves the named class inside
 * the given module, instantiates it and keeps it in action. Every public operation then forwards
 * its arguments unchanged to that instance and returns its result, or lets its exception
 * propagate, including the base CustomDefaultResponseException.
 */
package br.com.meldaria.code.pec.adapter.custom.serviceorder.facades;

import br.com.meldaria.code.pec.adapter.custom.commons.model.PecCustomFieldOption;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomAction;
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
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.custommodule.CustomModuleLoader;

import java.math.BigDecimal;

/**
 * Classe chamada para montagem do facade dask para o adaptador customizado
 */
public class PecCustomNewServiceOrderAction extends PecCustomAction {

    /**
     * Loaded module implementation; only the three-argument constructor sets it, so an instance
     * built with the no-argument constructor throws NullPointerException from every forwarding
     * method.
     */
    private PecCustomNewServiceOrder action;

    public PecCustomNewServiceOrderAction() {
    }

    public PecCustomNewServiceOrderAction(String className, BigDecimal moduleID, EntityFacade entityFacade) throws Exception {
        // Class.newInstance calls the loaded class's no-argument constructor, so the module class
        // needs an accessible one; the cast throws ClassCastException when the class does not
        // extend PecCustomNewServiceOrder.
        action = (PecCustomNewServiceOrder) CustomModuleLoader.getClass(entityFacade, moduleID, className).newInstance();
    }

    /**
     * Passes the order through as given; any checking or storing happens in the module's override.
     */
    public PecCustomResponse<PecCustomServiceOrderResponse> save(PecCustomContext<PecCustomServiceOrderResponse> ctx, PecCustomServiceOrder serviceOrder) throws Exception {
        return action.save(ctx, serviceOrder);
    }

    /**
     * Forwards to listFieldOptions on the loaded implementation.
     */
    public PecCustomListResponse<PecCustomFieldOption> listFielOptions(PecCustomContext<PecCustomFieldOption> ctx) throws Exception {
        return action.listFieldOptions(ctx);
    }

    public PecCustomPageResponse<PecCustomSerie> listSeries(PecCustomContext<PecCustomSerie> ctx) throws Exception {
        return action.listSeries(ctx);
    }

    public PecCustomPageResponse<PecCustomProduct> listProducts(PecCustomContext<PecCustomProduct> ctx) throws Exception {
        return action.listProducts(ctx);
    }

    public PecCustomPageResponse<PecCustomListServiceOrder> listServiceOrder(PecCustomContext<PecCustomListServiceOrder> ctx) throws Exception {
        return action.listServiceOrder(ctx);
    }

    public PecCustomResponse<PecCustomServiceOrderDetails> findServiceOrderDetails(PecCustomContext<PecCustomServiceOrderDetails> ctx) throws Exception {
        return action.findServiceOrderDetails(ctx);
    }

    public PecCustomPageResponse<PecCustomServiceOrderItem> findServiceOrderItems(PecCustomContext<PecCustomServiceOrderItem> ctx) throws Exception {
        return action.findServiceOrderItems(ctx);
    }

    /**
     * Gives PecCustomAction the empty marker interface PecCustomNewServiceOrderInterface as the
     * type to search for.
     */
    @Override
    public Class<?> getInterfaceToSearch() throws Exception {
        return PecCustomNewServiceOrderInterface.class;
    }
}
