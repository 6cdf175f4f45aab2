/*
 * Remote EJB interface declaring the two campaign operations, each taking a ServiceContext that
 * carries the JSON body.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECCampaignSP extends EJBObject {

	void listCampaign(ServiceContext ctx) throws Exception, RemoteException;

	void findCampaignDetail(ServiceContext ctx) throws Exception, RemoteException;


}
