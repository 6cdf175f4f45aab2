/*
 * EJB home for PECGradeSP: create yields the remote interface, and COMP_NAME and JNDI_NAME hold
 * its environment and global lookup names.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECGradeSPHome extends EJBHome {
	String COMP_NAME = "java:comp/env/ejb/PECGradeSP";
	String JNDI_NAME = "br/com/meldaria/code/pec/services/PECGradeSP";

	PECGradeSP create() throws CreateException, RemoteException;
}
