/*
 * Abstract port for dashboards: listing them for a menu, reading one dashboard's configuration,
 * listing values for an entity field and resolving a gadget level from a DashboardRequest.
 */
package io.codetec.pec.usecase.dashboard.port;

import io.codetec.pec.domain.entity.dashboard.Dashboard;
import io.codetec.pec.domain.entity.dashboard.DashboardRequest;
import io.codetec.pec.domain.entity.dashboard.ResolvedGadget;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.util.ArrayList;

/**
 * Port for listing dashboards, reading their configuration and resolving their gadget levels.
 */
public abstract class DashboardRepository {

    public abstract ArrayList<Dashboard> menuList() throws Exception;

    /**
     * Dashboards are keyed by an Integer codDsb, unlike the BigDecimal ids used by the other
     * ports.
     */
    public abstract Dashboard getConfig(Integer codDsb) throws Exception;

    /**
     * Returns KeyValue pairs for fieldName of entity within dashboard codDsb.
     */
    public abstract ArrayList<KeyValue> getEntityParamValues(Integer codDsb, String entity, String fieldName) throws Exception;

    public abstract ResolvedGadget resolveLevel(DashboardRequest request) throws Exception;
}
