/*
 * EJB home for the new-order service: the two constants are its component and JNDI lookup names,
 * and create returns the PECNewOrderSP remote.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECNewOrderSPHome extends EJBHome {
    public static final String COMP_NAME = "java:comp/env/ejb/PECNewOrderSP";
    public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECNewOrderSP";

    public PECNewOrderSP create() throws CreateException, RemoteException;
}
