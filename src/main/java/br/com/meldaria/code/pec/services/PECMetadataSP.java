/*
 * Remote EJB interface with one call that returns data-dictionary metadata for a single field of
 * an entity.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECMetadataSP extends EJBObject  {
    void getFieldMetadata(ServiceContext ctx) throws MGEModelException, RemoteException;
}
