/*
 * EJB home interface whose create method returns a PECCallSP remote. COMP_NAME and JNDI_NAME are
 * the names used to look it up.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECCallSPHome extends EJBHome {

	String COMP_NAME = "java:comp/env/ejb/PECCallSP";
	String JNDI_NAME = "br/com/meldaria/code/pec/services/PECCallSP";

	PECCallSP create() throws CreateException, RemoteException;
}
