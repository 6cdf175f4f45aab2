/*
 * Remote interface for the Orcamento operations, which declares eight methods that each take a
 * ServiceContext.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECOrcamentoSP extends EJBObject {

	void gerarOrcamento(ServiceContext serviceContext)
			throws Exception, RemoteException;

	/**
	 * These four declare MGEModelException, while gerarOrcamento and the three listing and detail
	 * methods declare the broader Exception.
	 */
	void gerarRelatorio(ServiceContext ctx) throws MGEModelException, RemoteException;
	void calcularOrcamento(ServiceContext ctx) throws MGEModelException, RemoteException;
	void getFormulario(ServiceContext ctx) throws MGEModelException, RemoteException;
	void getFormularioOpcoes(ServiceContext ctx) throws MGEModelException, RemoteException;
	void listarOrcamentos(ServiceContext serviceContext) throws Exception, RemoteException;
	void detalhesOrcamento(ServiceContext serviceContext) throws Exception, RemoteException;
	void listaItensOrcamento(ServiceContext serviceContext) throws Exception, RemoteException;
}
