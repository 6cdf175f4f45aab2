/*
 * Declares a remote contract with two ServiceContext operations, one for required filters and one
 * for items, both reporting failures as MGEModelException or RemoteException.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECRefazerPedidoSP extends EJBObject {
	
	void listarFitrosObrigatorios(ServiceContext ctx) throws MGEModelException, RemoteException;
	
	void listarItens(ServiceContext ctx) throws MGEModelException, RemoteException;

}
