package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Parceiro PEC EJB Service.
 *
 */
public interface PECPartnerChangeSP extends EJBObject {

    /**
     * Web service PEC
     *
     * @param ctx
     * @throws Exception
     */
    void listPartners(ServiceContext ctx) throws Exception, RemoteException;

}
