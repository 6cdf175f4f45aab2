/*
 * EJB home interface whose create method returns a PECChamadosSP remote. COMP_NAME and JNDI_NAME
 * are its lookup names.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECChamadosSPHome extends EJBHome{

	String COMP_NAME = "java:comp/env/ejb/PECChamadosSP";
	String JNDI_NAME = "br/com/meldaria/code/pec/services/PECChamadosSP";

	PECChamadosSP create() throws CreateException, RemoteException;

}
