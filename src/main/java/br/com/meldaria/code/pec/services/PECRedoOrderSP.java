/*
 * Declares the remote contract for redoing an order: loading its details, loading its items and
 * listing required filters, each through a ServiceContext.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECRedoOrderSP extends EJBObject {

	void findRedoOrder(ServiceContext ctx) throws Exception, RemoteException;
	
	void findOrderItems(ServiceContext ctx) throws Exception, RemoteException;
	
	void listRequiredFilters(ServiceContext ctx) throws Exception, RemoteException;
	
}
