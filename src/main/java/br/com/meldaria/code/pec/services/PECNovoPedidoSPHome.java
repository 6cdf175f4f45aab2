/*
 * EJB home for the delivery-address service: COMP_NAME and JNDI_NAME are its lookup names, and
 * create returns a PECNovoPedidoSP remote.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECNovoPedidoSPHome extends EJBHome {
    public static final String COMP_NAME = "java:comp/env/ejb/PECNovoPedidoSP";
    public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECNovoPedidoSP";

	public PECNovoPedidoSP create() throws CreateException, RemoteException;
}
