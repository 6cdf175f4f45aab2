/*
 * Remote EJB interface with one call, busca, which declares MGEModelException instead of a general
 * Exception.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECInformacoesClienteSP extends EJBObject {
	void busca(ServiceContext ctx) throws MGEModelException, RemoteException;
}
