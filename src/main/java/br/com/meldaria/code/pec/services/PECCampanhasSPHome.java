/*
 * EJB home interface whose create method returns a PECCampanhasSP remote. COMP_NAME and JNDI_NAME
 * are the names it is looked up by.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECCampanhasSPHome extends EJBHome {

	String COMP_NAME = "java:comp/env/ejb/PECCampanhasSP";
	String JNDI_NAME = "br/com/meldaria/code/pec/services/PECCampanhasSP";

	PECCampanhasSP create() throws CreateException, RemoteException;
}
