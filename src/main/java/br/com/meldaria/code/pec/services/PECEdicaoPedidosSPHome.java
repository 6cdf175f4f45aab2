/*
 * Home interface the container uses to create PECEdicaoPedidosSP instances, with the
 * component-environment and global JNDI names it is looked up by.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECEdicaoPedidosSPHome extends EJBHome {

	@SuppressWarnings("javadoc")
	String COMP_NAME = "java:comp/env/ejb/PECEdicaoPedidosSP";

	@SuppressWarnings("javadoc")
	String JNDI_NAME = "br/com/meldaria/code/pec/services/PECEdicaoPedidosSP";

	@SuppressWarnings("javadoc")
	PECEdicaoPedidosSP create() throws CreateException, RemoteException;
}
