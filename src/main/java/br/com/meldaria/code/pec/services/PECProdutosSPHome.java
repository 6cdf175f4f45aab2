/*
 * Provides the EJB home interface that creates PECProdutosSP remote instances, with the JNDI and
 * component names used to look it up.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECProdutosSPHome extends EJBHome {
	public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECProdutosSP";
	public static final String COMP_NAME = "java:comp/env/ejb/PECProdutosSP";

	PECProdutosSP create() throws CreateException, RemoteException;
}
