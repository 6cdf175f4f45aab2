/*
 * Declares the EJB home for the FAQ service, with its component and JNDI lookup names and a create
 * method returning the remote PECFrequentlyAskedQuestionsSP interface.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECFrequentlyAskedQuestionsSPHome extends EJBHome {

    String COMP_NAME = "java:comp/env/ejb/PECFrequentlyAskedQuestionsSP";
    String JNDI_NAME = "br/com/meldaria/code/pec/services/PECFrequentlyAskedQuestionsSP";

    PECFrequentlyAskedQuestionsSP create() throws CreateException, RemoteException;
}
