package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote EJB para Stateless : PECFaqS
 */
public interface PECFaqSP extends EJBObject {
    /**
     * API para buscar uma lista paginada de faqs
     */
    void listarFaqs(ServiceContext arg0) throws Exception, RemoteException;

    /**
     * API para buscar uma lista de categorias
     */
    void listarCategorias(ServiceContext arg0) throws Exception, RemoteException;

}
