/*
 * Remote EJB interface for the PECMyDataSPBean calls that update the profile image, update profile
 * data and change the password.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECMyDataSP extends EJBObject {

  void updateImage(ServiceContext ctx) throws Exception, RemoteException;
  void updateMyData(ServiceContext ctx) throws Exception, RemoteException;
  void changePassword(ServiceContext ctx) throws Exception, RemoteException;

}
