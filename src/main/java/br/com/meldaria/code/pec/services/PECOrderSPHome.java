/*
 * Remote home interface for the order service. COMP_NAME and JNDI_NAME name its lookups, and
 * create() returns a PECOrderSP.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECOrderSPHome extends EJBHome {

    public static final String COMP_NAME = "java:comp/env/ejb/PECOrderSP";
    public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECOrderSP";

    PECOrderSP create() throws CreateException, RemoteException;

}
