/*
 * Remote EJB interface whose single call takes a ServiceContext and returns nothing.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECNewOrderPaymentSP extends EJBObject {

    void listNegotiationTypes(final ServiceContext ctx) throws Exception, RemoteException;

}
