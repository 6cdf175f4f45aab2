/*
 * EJB home for the template service: COMP_NAME and JNDI_NAME give its lookup names, and create()
 * returns a PECTemplateSP.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECTemplateSPHome extends EJBHome {
	public static final String COMP_NAME = "java:comp/env/ejb/PECTemplateSP";
	public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECTemplateSP";
	PECTemplateSP create() throws CreateException, RemoteException;
}
