/*
 * EJB home for PECMyDataSP: the component and JNDI names it is bound under, and create returning
 * the remote interface.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECMyDataSPHome extends EJBHome {
  String COMP_NAME = "java:comp/env/ejb/PECMyDataSP";
  String JNDI_NAME = "br/com/meldaria/code/pec/services/PECMyDataSP";

  PECMyDataSP create() throws CreateException, RemoteException;

}
