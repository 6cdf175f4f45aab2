/*
 * Remote EJB interface declaring four configuration operations: layout, banners,
 * layoutPadraoListagemProdutos and atualizarlayoutPadraoListagemProdutos. Each takes a
 * ServiceContext carrying the request and receiving the response.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECConfiguracoesSP extends EJBObject {

	void layout(ServiceContext ctx) throws Exception, RemoteException;

	void banners(ServiceContext ctx) throws Exception, RemoteException;

	void layoutPadraoListagemProdutos(ServiceContext ctx) throws Exception, RemoteException;

	void atualizarlayoutPadraoListagemProdutos(ServiceContext ctx) throws Exception, RemoteException;

}
