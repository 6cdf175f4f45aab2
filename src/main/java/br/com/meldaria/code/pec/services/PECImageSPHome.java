/*
 * EJB home for PECImageSP: create yields the remote interface, and COMP_NAME and JNDI_NAME hold
 * its environment and global lookup names.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECImageSPHome extends EJBHome {
	String COMP_NAME = "java:comp/env/ejb/PECImageSP";
	String JNDI_NAME = "br/com/meldaria/code/pec/services/PECImageSP";

	PECImageSP create() throws CreateException, RemoteException;
}
