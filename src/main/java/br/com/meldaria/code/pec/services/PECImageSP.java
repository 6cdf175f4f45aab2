/*
 * Remote EJB interface with one call, getImage, whose input and output pass through the
 * ServiceContext.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECImageSP extends EJBObject {
	void getImage(ServiceContext ctx) throws Exception, RemoteException;
}
