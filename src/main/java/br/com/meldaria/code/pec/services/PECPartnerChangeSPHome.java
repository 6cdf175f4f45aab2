/*
 * Remote home interface for the partner-change service. COMP_NAME and JNDI_NAME give its lookup
 * names, and create() yields a PECPartnerChangeSP.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECPartnerChangeSPHome extends EJBHome {

    public static final String COMP_NAME = "java:comp/env/ejb/PECPartnerChangeSP";
    public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECPartnerChangeSP";

    PECPartnerChangeSP create() throws CreateException, RemoteException;

}
