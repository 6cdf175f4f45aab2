/*
 * EJB home interface whose create method returns a PECCampaignSP remote. COMP_NAME and JNDI_NAME
 * are its lookup names.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECCampaignSPHome extends EJBHome {

	String COMP_NAME = "java:comp/env/ejb/PECCampaignSP";
	String JNDI_NAME = "br/com/meldaria/code/pec/services/PECCampaignSP";

	PECCampaignSP create() throws CreateException, RemoteException;
}
