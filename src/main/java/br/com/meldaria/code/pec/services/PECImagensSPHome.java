package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface used to look up and create the image download service.
 */
public interface PECImagensSPHome extends EJBHome {
	String COMP_NAME = "java:comp/env/ejb/PECImagensSP";
	String JNDI_NAME = "br/com/meldaria/code/pec/services/PECImagensSP";

	PECImagensSP create() throws CreateException, RemoteException;
}
