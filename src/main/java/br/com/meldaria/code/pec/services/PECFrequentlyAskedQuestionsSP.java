/*
 * Remote EJB interface for the FAQ service, with question and category listing operations that
 * each take a ServiceContext and reply through it.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECFrequentlyAskedQuestionsSP extends EJBObject {

    void listFaq(ServiceContext ctx) throws Exception, RemoteException;

    void listCategories(ServiceContext ctx) throws Exception, RemoteException;

}
