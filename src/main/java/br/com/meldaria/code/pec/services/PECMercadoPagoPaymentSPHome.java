/*
 * EJB home interface that creates PECMercadoPagoPaymentSP instances, registered under the
 * component-environment and global JNDI names declared below.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECMercadoPagoPaymentSPHome extends EJBHome {
	String COMP_NAME = "java:comp/env/ejb/PECMercadoPagoPaymentSP";
	String JNDI_NAME = "br/com/meldaria/code/pec/services/PECMercadoPagoPaymentSP";

	PECMercadoPagoPaymentSP create() throws CreateException, RemoteException;
}
