/*
 * EJB home for the service-order template service: COMP_NAME and JNDI_NAME give its lookup names,
 * and create() returns the remote PECServiceOrderTemplateSP.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECServiceOrderTemplateSPHome extends EJBHome {
	public static final String COMP_NAME = "java:comp/env/ejb/PECServiceOrderTemplateSP";
	public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECServiceOrderTemplateSP";
	PECServiceOrderTemplateSP create() throws CreateException, RemoteException;
}
