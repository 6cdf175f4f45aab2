/*
 * Declares the remote EJB view of the order-editing service, one operation per public method of
 * PECEdicaoPedidoSPBean. Each takes the ServiceContext that carries the JSON request and receives
 * the response.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * RemoteException is declared on each method as the EJB remote contract requires.
 */
public interface PECEdicaoPedidosSP extends EJBObject {

	@SuppressWarnings("javadoc")
	void cabecalhoPedido(ServiceContext ctx) throws MGEModelException, RemoteException;

	@SuppressWarnings("javadoc")
	void listarItens(ServiceContext ctx) throws MGEModelException, RemoteException;

	@SuppressWarnings("javadoc")
	void listarFitrosObrigatorios(ServiceContext ctx) throws MGEModelException, RemoteException;

	@SuppressWarnings("javadoc")
	void editar(ServiceContext ctx) throws MGEModelException, RemoteException;

	@SuppressWarnings("javadoc")
	void calcular(ServiceContext ctx) throws MGEModelException, RemoteException;

}
