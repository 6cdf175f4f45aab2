/*
 * EJB home interface for the PECAccessControlUserSP session bean, giving its component and global
 * JNDI lookup names and the create() factory call.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECAccessControlUserSPHome extends EJBHome {
  public static final String COMP_NAME = "java:comp/env/ejb/PECAccessControlUserSP";
  public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECAccessControlUserSP";

  public PECAccessControlUserSP create() throws CreateException, RemoteException;
}
