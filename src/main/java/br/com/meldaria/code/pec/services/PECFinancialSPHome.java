/*
 * Declares the EJB home for the financial service, with its component and JNDI names and a create
 * method returning the remote PECFinancialSP.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECFinancialSPHome extends EJBHome {

    String COMP_NAME = "java:comp/env/ejb/PECFinancialSP";
    String JNDI_NAME = "br/com/meldaria/code/pec/services/PECFinancialSP";

    PECFinancialSP create() throws CreateException, RemoteException;

}
