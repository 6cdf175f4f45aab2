/*
 * EJB home for PECControleSP: COMP_NAME is the component-environment lookup name, JNDI_NAME the
 * global one, and create() returns the remote bean.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECControleSPHome extends EJBHome 
{
	public static final String COMP_NAME = "java:comp/env/ejb/PECControleSP";

	public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECControleSP";

	public PECControleSP create() throws CreateException, RemoteException;
}
