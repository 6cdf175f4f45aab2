/*
 * Remote EJB interface for the four ServiceContext operations in PECMeusDadosSPBean: reading the
 * data, updating the orcamento section, updating the full record and changing the password.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PECMeusDadosSP extends EJBObject {

    void get(ServiceContext ctx) throws Exception, RemoteException;

    void atuatizarOrcamento(ServiceContext ctx) throws Exception, RemoteException;

    void atualizar(ServiceContext ctx) throws Exception, RemoteException;

    void alterarSenha(ServiceContext ctx) throws Exception, RemoteException;

}
