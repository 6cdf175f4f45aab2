/*
 * EJB home for the service-order service: create returns a PECServiceOrderSP, looked up under
 * JNDI_NAME or the COMP_NAME environment entry.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECServiceOrderSPHome extends EJBHome {
	public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECServiceOrderSP";
	public static final String COMP_NAME = "java:comp/env/ejb/PECServiceOrderSP";

	public PECServiceOrderSP create() throws CreateException, RemoteException;
}
