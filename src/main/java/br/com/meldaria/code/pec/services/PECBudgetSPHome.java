/*
 * EJB home interface for the PECBudgetSP session bean, holding its component and global JNDI names
 * and a create() factory.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECBudgetSPHome extends EJBHome {
  public static final String COMP_NAME = "java:comp/env/ejb/PECBudgetSP";
  public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECBudgetSP";

  public PECBudgetSP create() throws CreateException, RemoteException;
}
