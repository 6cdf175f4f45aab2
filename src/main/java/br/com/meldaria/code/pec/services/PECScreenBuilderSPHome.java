/*
 * EJB home for the screen-builder service: create returns a PECScreenBuilderSP, looked up under
 * JNDI_NAME or the COMP_NAME environment entry.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECScreenBuilderSPHome extends EJBHome {
	public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECScreenBuilderSP";
	public static final String COMP_NAME = "java:comp/env/ejb/PECScreenBuilderSP";

	public PECScreenBuilderSP create() throws CreateException, RemoteException;
}
