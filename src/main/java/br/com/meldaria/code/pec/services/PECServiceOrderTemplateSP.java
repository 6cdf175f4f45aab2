/*
 * Remote interface for service-order template operations, which list templates, form fields, field
 * options, series and products, each taking a ServiceContext and declaring Exception and
 * RemoteException.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECServiceOrderTemplateSP extends EJBObject {

	public void listTemplates(ServiceContext ctx) throws Exception, RemoteException;
	
	public void listFormFields(ServiceContext ctx) throws Exception, RemoteException;
	
	public void listFormFieldOptions(ServiceContext ctx) throws Exception, RemoteException;
	
	public void listSeries(ServiceContext ctx) throws Exception, RemoteException;
	
	public void listProducts(ServiceContext ctx) throws Exception, RemoteException;
	
}
