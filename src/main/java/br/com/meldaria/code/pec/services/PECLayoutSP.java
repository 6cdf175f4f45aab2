/*
 * Remote EJB interface with one call, findLayout, whose input and output pass through the
 * ServiceContext.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECLayoutSP extends EJBObject {
	void findLayout(ServiceContext ctx) throws Exception, RemoteException;
}
