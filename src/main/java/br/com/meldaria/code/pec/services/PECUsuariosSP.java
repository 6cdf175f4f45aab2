/*
 * Remote EJB interface declaring thirteen operations. Each takes only a ServiceContext and returns
 * void, so any input must come from that context and any result must be written back into it. Each
 * also declares both Exception and RemoteException, so callers using the remote view must handle
 * both.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECUsuariosSP extends EJBObject {
	void listarUsuarios(ServiceContext ctx) throws Exception, RemoteException;

	void salvarUsuario(ServiceContext ctx) throws Exception, RemoteException;

	void editarUsuario(ServiceContext ctx) throws Exception, RemoteException;

	void salvarContato(ServiceContext ctx) throws Exception, RemoteException;

	void listarContatos(ServiceContext ctx) throws Exception, RemoteException;

	void editarContato(ServiceContext ctx) throws Exception, RemoteException;

	void salvarPontoEntregaContato(ServiceContext ctx) throws Exception, RemoteException;

	void editarPontoEntregaContato(ServiceContext ctx) throws Exception, RemoteException;

	void listarPontosEntrega(ServiceContext ctx) throws Exception, RemoteException;

	void buscaUsuarioById(ServiceContext ctx) throws Exception, RemoteException;

	void buscaContatoById(ServiceContext ctx) throws Exception, RemoteException;

	void buscaPontoEntregaById(ServiceContext ctx) throws Exception, RemoteException;

	void buscaContatosPontoEntrega(ServiceContext ctx) throws Exception, RemoteException;
}
