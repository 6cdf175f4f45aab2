/*
 * Remote EJB interface for the product calls of a new order. Each of its seven methods takes only
 * a ServiceContext and returns nothing. Input is read from that context's JSON request body, and
 * the result is written back into it, as the bean methods show.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECNewOrderProductsSP extends EJBObject {

    void listProducts(final ServiceContext ctx) throws Exception, RemoteException;

    void findProductDetail(final ServiceContext ctx) throws Exception, RemoteException;

    void addOrRemoveFavoriteProduct(final ServiceContext ctx) throws Exception, RemoteException;

    void listCategories(final ServiceContext ctx) throws Exception, RemoteException;

    void listRequiredFilters(final ServiceContext ctx) throws Exception, RemoteException;

    void listRequiredFiltersOptions(final ServiceContext ctx) throws Exception, RemoteException;

    void findProductAlternativeImage(final ServiceContext ctx) throws Exception, RemoteException;

}
