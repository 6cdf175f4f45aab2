/*
 * Declares the remote EJB contract for product-catalog services. Each method takes a
 * ServiceContext, reads its request from it and writes its reply into it, so none returns a value.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECProdutosSP extends EJBObject {
	public abstract void filtros(ServiceContext ctx) throws Exception, RemoteException;

	/**
	 * Declares only RemoteException; the matching bean method catches every failure and writes it
	 * as an error response instead of throwing it.
	 */
	public abstract void listar(ServiceContext ctx) throws RemoteException;

	public abstract void listarProdutosEstoque(ServiceContext ctx) throws Exception, RemoteException;

	public abstract void verificarProdutosEstoque(ServiceContext ctx) throws Exception, RemoteException;

	public abstract void configuracaoEstoque(ServiceContext ctx) throws Exception, RemoteException;

	public abstract void listarCategorias(ServiceContext ctx) throws Exception, RemoteException;

	public abstract void adicionarRemoverProdutoFavoritos(ServiceContext ctx) throws Exception, RemoteException;

	/**
	 * Declares MGEModelException, but the bean method catches all exceptions and reports them in
	 * the response.
	 */
	public abstract void imagemAlternativa(ServiceContext ctx) throws MGEModelException, RemoteException;
}
