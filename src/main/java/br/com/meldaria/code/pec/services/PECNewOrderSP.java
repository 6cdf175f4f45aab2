/*
 * Remote EJB interface with two order calls, calculate and sendNewOrder, each void and driven only
 * through the passed ServiceContext.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECNewOrderSP extends EJBObject {

    void calculate(final ServiceContext ctx) throws Exception, RemoteException;

    void sendNewOrder(final ServiceContext ctx) throws Exception, RemoteException;

}
