/*
 * Provides the EJB home interface that creates PECRedoOrderSP remote instances, naming its JNDI
 * and component lookup keys.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECRedoOrderSPHome extends EJBHome {

	public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECRedoOrderSP";
	public static final String COMP_NAME = "java:comp/env/ejb/PECRedoOrderSP";
	PECRedoOrderSP create() throws CreateException, RemoteException;
	
}
