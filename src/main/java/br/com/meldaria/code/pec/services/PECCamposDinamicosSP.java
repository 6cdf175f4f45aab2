/*
 * Remote EJB interface declaring the single importarOpcoesCampo operation.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECCamposDinamicosSP extends EJBObject {

	void importarOpcoesCampo(ServiceContext ctx) throws Exception, RemoteException;

}
