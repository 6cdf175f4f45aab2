/*
 * EJB home interface for the payment bean: create() returns a PECNewOrderPaymentSP reference, and
 * the constants name its component-environment and global JNDI lookups.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECNewOrderPaymentSPHome extends EJBHome {

    public static final String COMP_NAME = "java:comp/env/ejb/PECNewOrderPaymentSP";
    public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECNewOrderPaymentSP";

    PECNewOrderPaymentSP create() throws CreateException, RemoteException;
}
