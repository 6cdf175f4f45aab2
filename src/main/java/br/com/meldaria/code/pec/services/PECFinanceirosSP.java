/*
 * Declares the remote EJB view of the financial service. Each operation takes a ServiceContext,
 * which carries both request and response, and returns nothing. Three operations declare
 * MGEModelException instead of the broader Exception, so callers of those handle only that checked
 * model exception, alongside RemoteException.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote EJB para Stateless : PECFinanceirosS
 */
public interface PECFinanceirosSP extends EJBObject {
    /**
     * API para buscar a lista de financeiros
     */
    void listarFinanceiros(ServiceContext arg0) throws Exception, RemoteException;

    void reimpressaoSimples(ServiceContext arg0) throws Exception, RemoteException;

    void listarTiposNegociacao(ServiceContext arg0) throws MGEModelException, RemoteException;

    void impressaoNota(ServiceContext arg0) throws MGEModelException, RemoteException;

    void geraNotaXml(ServiceContext arg0) throws MGEModelException, RemoteException;

    void impressaoRelatorio(ServiceContext arg0) throws Exception, RemoteException;

    void verificarAnexacaoComprovante(ServiceContext arg0) throws Exception, RemoteException;

    void salvarAnexoComprovante(ServiceContext arg0) throws Exception, RemoteException;

    void customConfig(ServiceContext arg0) throws Exception, RemoteException;

}
