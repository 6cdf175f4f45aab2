/*
 * Remote interface for the four service-order operations; each takes a ServiceContext, returns
 * nothing, and sets its result on that context.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECServiceOrderSP extends EJBObject {

	public void save(ServiceContext ctx) throws Exception, RemoteException;

	public void listServiceOrder(ServiceContext ctx) throws Exception, RemoteException;

	public void findServiceOrderDetails(ServiceContext ctx) throws Exception, RemoteException;

	public void findServiceOrderItems(ServiceContext ctx) throws Exception, RemoteException;

}
