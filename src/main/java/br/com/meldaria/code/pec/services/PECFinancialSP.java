package br.com.meldaria.code.pec.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote EJB para Stateless : PECFinancialS
 */
public interface PECFinancialSP extends EJBObject {
    /**
     * API para buscar a lista de financeiros
     */
    void listFinancial(ServiceContext arg0) throws Exception, RemoteException;

    /**
     * API para buscar a lista de pagamento da home
     */
    void listFinancialHome(ServiceContext arg0) throws Exception, RemoteException;

    /**
     * API para impressão da nota fiscal
     */
    void printInvoice(ServiceContext arg0) throws Exception, RemoteException;

    /**
     * API para geração da nota em xml
     */
    void generateXmlInvoice(ServiceContext arg0) throws Exception, RemoteException;

    /**
     * API para impressão dos relatórios
     */
    void printReport(ServiceContext arg0) throws Exception, RemoteException;

    /**
     * API para anexação do comprovante
     */
    void saveProof(ServiceContext arg0) throws Exception, RemoteException;

    /**
     * Método para verificar se existe boletos para ser exibidos a partir do nunota
     * @param arg0 ServiceContext
     *            Parâmetro com a referência do pedido que será investigado e listado, caso exista, os boletos
     */
    void printBill(ServiceContext arg0) throws Exception, RemoteException;

}
