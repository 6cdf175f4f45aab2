/*
 * EJB home interface for PECRefazerPedidoSP. create() returns the remote service, which is looked
 * up through the component or global JNDI name.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECRefazerPedidoSPHome extends EJBHome {

	String COMP_NAME = "java:comp/env/ejb/PECRefazerPedidoSP";
	String JNDI_NAME = "br/com/meldaria/code/pec/services/PECRefazerPedidoSP";

	PECRefazerPedidoSP create() throws CreateException, RemoteException;
}
