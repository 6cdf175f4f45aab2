/*
 * Remote EJB interface declaring three ticket operations: salvarChamado, listarChamados and
 * feedback, each taking a ServiceContext.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECChamadosSP extends EJBObject {

	void salvarChamado(ServiceContext ctx) throws Exception, RemoteException;

	void listarChamados(ServiceContext ctx) throws Exception, RemoteException;

	void feedback(ServiceContext ctx) throws Exception, RemoteException;

}
