package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote EJB para Stateless : PECFichaTecnicaS
 */
public interface PECFichaTecnicaSP extends EJBObject {
	/**
	 * API para buscar uma lista paginada de fichas técnicas
	 */
	void listarFichas(ServiceContext arg0) throws Exception, RemoteException;

	/**
	 * API to fetch the custom settings related to the technical sheet.
	 */
	void customConfig(ServiceContext ctx) throws Exception, RemoteException;

}
