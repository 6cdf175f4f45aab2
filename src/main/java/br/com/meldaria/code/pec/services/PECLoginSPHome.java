/*
 * EJB home interface that creates PECLoginSP instances, published under the component-environment
 * and global JNDI names below.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECLoginSPHome extends EJBHome {
	String COMP_NAME = "java:comp/env/ejb/PECLoginSP";
	String JNDI_NAME = "br/com/meldaria/code/pec/services/PECLoginSP";

	PECLoginSP create() throws CreateException, RemoteException;
}
