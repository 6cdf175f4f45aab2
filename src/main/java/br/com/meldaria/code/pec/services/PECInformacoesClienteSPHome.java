/*
 * EJB home for PECInformacoesClienteSP: create yields the remote interface, and COMP_NAME and
 * JNDI_NAME hold its environment and global lookup names.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECInformacoesClienteSPHome extends EJBHome {
	String COMP_NAME = "java:comp/env/ejb/PECInformacoesClienteSP";
	String JNDI_NAME = "br/com/meldaria/code/pec/services/PECInformacoesClienteSP";

	PECInformacoesClienteSP create() throws CreateException, RemoteException;
}
