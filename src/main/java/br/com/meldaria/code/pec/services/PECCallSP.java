package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote service interface for listing and saving calls; the request and response travel in the
 * ServiceContext.
 */
public interface PECCallSP extends EJBObject {
  /**
   * List Call
   * 
   * 
   * @param request ServiceContext
   */
  public void listCall(ServiceContext request) throws Exception, java.rmi.RemoteException;

  /**
   * Save Call
   * 
   * 
   * @param request ServiceContext
   */
  public void saveCall(ServiceContext request) throws Exception, java.rmi.RemoteException;

}
