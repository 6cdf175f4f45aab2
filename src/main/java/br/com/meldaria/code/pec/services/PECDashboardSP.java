/*
 * Remote EJB interface for dashboards: importing parameters, listing the menu, loading a
 * configuration, listing entity field values and resolving a level, each through a ServiceContext.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECDashboardSP extends EJBObject {
    void importParameters(ServiceContext ctx) throws Exception, RemoteException;

    void menuList(ServiceContext ctx) throws Exception, RemoteException;

    void getConfig(ServiceContext ctx) throws Exception, RemoteException;

    void getEntityParamValues(ServiceContext ctx) throws Exception, RemoteException;

    void resolveLevel(ServiceContext ctx) throws Exception, RemoteException;
}
