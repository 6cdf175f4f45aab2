package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Interface dos serviços de liberação de pedidos
 */
public interface PECOrderReleaseSP extends EJBObject {

    /**
     * Listar de solicitações de liberação de pedido
     *
     * @param ctx
     * @throws Exception
     */
    public void listOrderRelease(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Aprovar liberação de pedido
     *
     * @param ctx
     * @throws Exception
     */
    public void approveOrderRelease(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Negar liberação de pedido
     *
     * @param ctx
     * @throws Exception
     */
    public void denyOrderRelease(ServiceContext ctx) throws Exception, RemoteException;

}
