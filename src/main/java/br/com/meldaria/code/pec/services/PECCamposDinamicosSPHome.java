/*
 * EJB home interface whose create method returns a PECCamposDinamicosSP remote. COMP_NAME and
 * JNDI_NAME give its lookup names.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECCamposDinamicosSPHome extends EJBHome{

	String COMP_NAME = "java:comp/env/ejb/PECCamposDinamicosSP";
	String JNDI_NAME = "br/com/meldaria/code/pec/services/PECCamposDinamicosSP";

	PECCamposDinamicosSP create() throws CreateException, RemoteException;

}
