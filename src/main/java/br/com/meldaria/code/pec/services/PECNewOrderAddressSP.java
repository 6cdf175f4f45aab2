/*
 * Remote EJB interface exposing a single listAddress call that takes a ServiceContext.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECNewOrderAddressSP extends EJBObject {

  void listAddress(ServiceContext ctx) throws Exception, RemoteException;


}
