/*
 * EJB home interface for the products bean: create() returns a PECNewOrderProductsSP reference,
 * and the constants name its component-environment and global JNDI lookups.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECNewOrderProductsSPHome extends EJBHome {

    public static final String COMP_NAME = "java:comp/env/ejb/PECNewOrderProductsSP";
    public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECNewOrderProductsSP";

    PECNewOrderProductsSP create() throws CreateException, RemoteException;
}
