package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Pedido PEC EJB Service.
 *
 */
public interface PECOrderSP extends EJBObject {

    /**
     * Web service PEC
     *
     * @param ctx
     * @throws Exception
     */
    void listOrder(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Web service PEC
     *
     * @param ctx
     * @throws Exception
     */
    void findOrderDetails(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Web service PEC
     *
     * @param ctx
     * @throws Exception
     */
    void findOrderItems(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Web service PEC
     *
     * @param ctx
     * @throws Exception
     */
    void findOrderStatus(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Web service PEC
     *
     * @param ctx
     * @throws Exception
     */
    void printReport(ServiceContext ctx) throws Exception, RemoteException;
}
