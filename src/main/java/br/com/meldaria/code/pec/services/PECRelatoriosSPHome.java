/*
 * EJB home interface for PECRelatoriosSP. create() returns the remote report service, which is
 * looked up through the component or global JNDI name.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECRelatoriosSPHome extends EJBHome {

	String COMP_NAME = "java:comp/env/ejb/PECRelatoriosSP";
	String JNDI_NAME = "br/com/meldaria/code/pec/services/PECRelatoriosSP";

	PECRelatoriosSP create() throws CreateException, RemoteException;
}
