package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote service interface; each call reads its input from the ServiceContext request body and
 * writes the answer into its JSON response.
 */
public interface PECAuthenticationSP extends EJBObject {
  /**
   * Authenticate User by e-mail
   * 
   * 
   * @param request ServiceContext
   */
  public void login(ServiceContext request) throws Exception, java.rmi.RemoteException;

  /**
   * Password Recovery
   * 
   * 
   * @param request ServiceContext
   */
  public void passwordRecovery(ServiceContext request) throws Exception, java.rmi.RemoteException;

  /**
   * New Password
   * 
   * 
   * @param request ServiceContext
   */
  public void newPassword(ServiceContext request) throws Exception, java.rmi.RemoteException;

  /**
   * Change Password
   * 
   * 
   * @param request ServiceContext
   */
  public void changePassword(ServiceContext request) throws Exception, java.rmi.RemoteException;

  /**
   * Update Last Contact Login
   * 
   * 
   * @param request ServiceContext
   */
  public void updateLastContactLogin(ServiceContext request) throws Exception, java.rmi.RemoteException;

}
