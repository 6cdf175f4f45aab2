/*
 * EJB home interface for the PECBannerSP session bean, with its component and global JNDI names
 * and a create() factory.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECBannerSPHome extends EJBHome {
  public static final String COMP_NAME = "java:comp/env/ejb/PECBannerSP";
  public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECBannerSP";

  public PECBannerSP create() throws CreateException, RemoteException;
}
