/*
 * Remote EJB interface for the grade service, with configGrade and configuracao operations that
 * each take a ServiceContext.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECGradeSP extends EJBObject {

    void configGrade(ServiceContext ctx) throws Exception, RemoteException;
    void configuracao(ServiceContext ctx) throws Exception, RemoteException;
}
