/*
 * Remote EJB interface for the new-budget calls: listing the form and a field's options,
 * calculating and sending a shopping cart, and fetching a budget report.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECNewBudgetSP extends EJBObject {

  void listBudgetForm(ServiceContext ctx) throws Exception, RemoteException;
  void listBudgetFormOptions(ServiceContext ctx) throws Exception, RemoteException;
  void calculateBudget(ServiceContext ctx) throws Exception, RemoteException;
  void sendNewBudget(ServiceContext ctx) throws Exception, RemoteException;
  void findBudgetReport(ServiceContext ctx) throws Exception, RemoteException;


}
