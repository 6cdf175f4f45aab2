/*
 * Remote EJB interface declaring campanhas and delatheCampanha, each driven by a ServiceContext
 * request body.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECCampanhasSP extends EJBObject {

	void campanhas(ServiceContext ctx) throws Exception, RemoteException;

	void delatheCampanha(ServiceContext ctx) throws Exception, RemoteException;

}
