/*
 * Remote EJB home interface: clients look it up by JNDI name and call create to obtain a
 * PECUsuariosSP reference.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECUsuariosSPHome extends EJBHome {
	
	/**
	 * The java:comp/env name resolves only inside a component that declares a matching EJB
	 * reference.
	 */
	public final static String COMP_NAME = "java:comp/env/ejb/PECUsuariosSP";
	public final static String JNDI_NAME = "br/com/meldaria/code/pec/services/PECUsuariosSP";
	
	public PECUsuariosSP create() throws CreateException, RemoteException;
	
} //PECUsuariosSPHome
