/*
 * Remote EJB interface exposing a banner listing operation that takes a ServiceContext and writes
 * its answer into it.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECBannerSP extends EJBObject {
  /**
   * List Banners
   * 
   * 
   * @param request ServiceContext
   */
  public void listBanner(ServiceContext request) throws Exception, java.rmi.RemoteException;

}
