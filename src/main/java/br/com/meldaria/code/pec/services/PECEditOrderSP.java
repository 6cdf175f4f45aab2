/*
 * Declares a remote EJB interface with five English-named order-editing operations, from finding
 * the order and its items to saving and calculating the edit, each declaring a generic Exception.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECEditOrderSP extends EJBObject {

  public void findEditOrder(ServiceContext ctx) throws Exception, RemoteException;

  public void findOrderItems(ServiceContext ctx) throws Exception, RemoteException;

  public void listRequiredFilters(ServiceContext ctx) throws Exception, RemoteException;

  public void saveEditOrder(ServiceContext ctx) throws Exception, RemoteException;

  public void calculateEditOrder(ServiceContext ctx) throws Exception, RemoteException;
}
