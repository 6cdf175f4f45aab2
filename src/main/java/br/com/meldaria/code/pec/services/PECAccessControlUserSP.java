/*
 * Declares an EJB remote interface for listing, finding, saving and editing users, contacts and
 * delivery points. Each operation receives only a ServiceContext and returns void, so its request
 * data can come only from that context. Every method may throw RemoteException from the remote
 * call as well as any Exception.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECAccessControlUserSP extends EJBObject {

	public void listUsers(ServiceContext cc) throws java.lang.Exception, RemoteException;
	public void listContacts(ServiceContext cc) throws java.lang.Exception, RemoteException;
	public void listDeliveryPoints(ServiceContext cc) throws java.lang.Exception, RemoteException;
	/**
	 * Declared separately from listDeliveryPoints with the same signature; callers pick the
	 * operation by name, since the parameters give no distinction.
	 */
	public void listDeliveryPointsOptions(ServiceContext cc) throws java.lang.Exception, RemoteException;
	public void findUser(ServiceContext cc) throws java.lang.Exception, RemoteException;
	public void findContact(ServiceContext cc) throws java.lang.Exception, RemoteException;
	public void findDeliveryPoint(ServiceContext cc) throws java.lang.Exception, RemoteException;
	public void saveUser(ServiceContext cc) throws java.lang.Exception, RemoteException;
	public void saveContact(ServiceContext cc) throws java.lang.Exception, RemoteException;
	public void saveDeliveryPoint(ServiceContext cc) throws java.lang.Exception, RemoteException;
	public void editUser(ServiceContext cc) throws java.lang.Exception, RemoteException;
	public void editContact(ServiceContext cc) throws java.lang.Exception, RemoteException;
	public void editDeliveryPoint(ServiceContext cc) throws java.lang.Exception, RemoteException;
	
}
