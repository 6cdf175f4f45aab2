package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote service interface for budgets: listing, details, items and a printed report.
 */
public interface PECBudgetSP extends EJBObject {
  /**
   * List Budget
   * 
   * 
   * @param request ServiceContext
   */
  public void listBudget(ServiceContext request) throws Exception, java.rmi.RemoteException;

  /**
   * Find Budget Details
   * 
   * 
   * @param request ServiceContext
   */
  public void findBudgetDetails(ServiceContext request) throws Exception, java.rmi.RemoteException;

  /**
   * Find Budget Items
   * 
   * 
   * @param request ServiceContext
   */
  public void findBudgetItems(ServiceContext request) throws Exception, java.rmi.RemoteException;

  /**
   * Print Report
   * 
   * 
   * @param request ServiceContext
   */
  public void printReport(ServiceContext request) throws Exception, java.rmi.RemoteException;

}
