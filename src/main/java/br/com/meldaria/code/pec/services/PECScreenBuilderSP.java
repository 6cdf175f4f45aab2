/*
 * Remote EJB interface with four operations, for form fields, their options, saving and data
 * listing. Each returns void and exchanges data through the given ServiceContext.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECScreenBuilderSP extends EJBObject {

	public void listFormFields(ServiceContext ctx) throws Exception, RemoteException;

	public void listFormFieldOptions(ServiceContext ctx) throws Exception, RemoteException;

	public void save(ServiceContext ctx) throws Exception, RemoteException;

	public void listData(ServiceContext ctx) throws Exception, RemoteException;
}
