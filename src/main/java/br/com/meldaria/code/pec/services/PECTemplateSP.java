/*
 * Remote EJB interface with one operation, get, whose signature matches PECTemplateSPBean.get.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECTemplateSP extends EJBObject {
	public void get(ServiceContext ctx) throws Exception, RemoteException;
}
