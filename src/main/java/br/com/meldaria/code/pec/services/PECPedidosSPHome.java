/*
 * Remote home interface for the PECPedidosSP orders service. It exposes the lookup names COMP_NAME
 * and JNDI_NAME and a create() method returning that interface.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECPedidosSPHome extends EJBHome {

    public static final String COMP_NAME = "java:comp/env/ejb/PECPedidosSP";
    public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECPedidosSP";

    PECPedidosSP create() throws CreateException, RemoteException;

}
