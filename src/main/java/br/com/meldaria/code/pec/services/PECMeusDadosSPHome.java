/*
 * EJB home for PECMeusDadosSP: the component and JNDI names it is bound under, and the create
 * method that returns the remote interface.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECMeusDadosSPHome extends EJBHome {
    String COMP_NAME = "java:comp/env/ejb/PECMeusDadosSP";
    String JNDI_NAME = "br/com/meldaria/code/pec/services/PECMeusDadosSP";

    PECMeusDadosSP create() throws CreateException, RemoteException;

}
