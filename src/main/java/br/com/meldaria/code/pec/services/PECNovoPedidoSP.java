/*
 * Remote interface exposing the delivery-address listing that PECNovoPedidoSPBean implements.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECNovoPedidoSP extends EJBObject {

	void listarEnderecosEntrega(ServiceContext serviceContext)
			throws Exception, RemoteException;
	
}
