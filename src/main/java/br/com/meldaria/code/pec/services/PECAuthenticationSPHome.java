/*
 * EJB home interface for the PECAuthenticationSP session bean, holding its component-environment
 * and global JNDI names and the create() call returning the remote interface.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECAuthenticationSPHome extends EJBHome {
  public static final String COMP_NAME = "java:comp/env/ejb/PECAuthenticationSP";
  public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECAuthenticationSP";

  public PECAuthenticationSP create() throws CreateException, RemoteException;
}
