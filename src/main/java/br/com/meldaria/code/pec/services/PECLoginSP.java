/*
 * Remote EJB interface for the login service, covering sign-in, user data and photo, e-mail
 * lookup, password recovery and change, partner search, and last-contact updates. Each operation
 * takes only a ServiceContext and returns void, so all input and output must pass through that
 * context. Each also declares RemoteException, as the EJBObject contract requires.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECLoginSP extends EJBObject {
	void login(ServiceContext ctx) throws Exception, RemoteException;

	void infoDadosUsuario(ServiceContext ctx) throws Exception, RemoteException;

	void atualizarFotoUsuario(ServiceContext ctx) throws Exception, RemoteException;

	void atualizarInfoDadosUsuario(ServiceContext ctx) throws Exception, RemoteException;

	void buscaEmail(ServiceContext ctx) throws Exception, RemoteException;

	void recuperacaoSenha(ServiceContext ctx) throws Exception, RemoteException;

	void novaSenha(ServiceContext ctx) throws Exception, RemoteException;

	void trocarSenha(ServiceContext ctx) throws Exception, RemoteException;

	void buscarParceiros(ServiceContext ctx) throws Exception, RemoteException;

	void atualizarUltimoContatoLogin(ServiceContext ctx) throws Exception, RemoteException;
}
