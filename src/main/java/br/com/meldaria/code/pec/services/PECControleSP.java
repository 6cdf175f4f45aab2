/*
 * Remote EJB interface for control services: the extension version, client information, and the
 * creation and update of transaction and login log records. Each method receives a ServiceContext
 * that carries its request and response.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECControleSP extends EJBObject 
{
	public void getVersaoExtensao (ServiceContext ctx) throws Exception, RemoteException;
	public void getInfo (ServiceContext ctx) throws Exception, RemoteException;
	public void gerarLogTransacao(ServiceContext ctx) throws Exception, RemoteException;
	public void atualizarLogTransacao(ServiceContext ctx) throws Exception, RemoteException;
	public void gerarLogLogin(ServiceContext ctx) throws Exception, RemoteException;
	public void atualizarLogLogin(ServiceContext ctx) throws Exception, RemoteException;
}
