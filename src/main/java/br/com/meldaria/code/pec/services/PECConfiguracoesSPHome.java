/*
 * EJB home for PECConfiguracoesSP: clients look it up by COMP_NAME or JNDI_NAME and call create()
 * to obtain the remote bean.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECConfiguracoesSPHome extends EJBHome 
{
	public static final String COMP_NAME = "java:comp/env/ejb/PECConfiguracoesSP";

	public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECConfiguracoesSP";

	public PECConfiguracoesSP create() throws CreateException, RemoteException;
}
