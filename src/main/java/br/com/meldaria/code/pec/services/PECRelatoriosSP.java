/*
 * Remote EJB interface for the report service implemented by PECRelatoriosSPBean. Each of its five
 * operations receives a ServiceContext and answers by setting its JSON response, not by returning
 * a value.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECRelatoriosSP extends EJBObject {

	public void listar(ServiceContext ctx) throws Exception, RemoteException;

	public void existeParamRelatorio(ServiceContext ctx) throws MGEModelException, RemoteException;

	public void campos(ServiceContext ctx) throws RemoteException;

	public void opcoesCampos(ServiceContext ctx) throws RemoteException;

	public void gerarRelatorio(ServiceContext ctx) throws MGEModelException, RemoteException;
}
