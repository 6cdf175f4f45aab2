package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface for the Mercado Pago services. Each method writes its result into the
 * ServiceContext response.
 */
public interface PECMercadoPagoPaymentSP extends EJBObject  {
    /**
     * Retorna o Access Token do Mercado Pago
     * Parametros:
     * CODTIPVENDA
     **/
    void getAccessToken(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Retorna os dados do cliente do Mercado Pago a partir do parceiro atual
     **/
    void verifyCreateClient(ServiceContext ctx) throws Exception, RemoteException;
}
