/*
 * Remote home interface for the order-release service. COMP_NAME and JNDI_NAME are its lookup
 * names, and create() returns the PECOrderReleaseSP remote interface.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECOrderReleaseSPHome extends EJBHome {

    public static final String COMP_NAME = "java:comp/env/ejb/PECOrderReleaseSP";
    public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECOrderReleaseSP";

    PECOrderReleaseSP create() throws CreateException, RemoteException;

}
