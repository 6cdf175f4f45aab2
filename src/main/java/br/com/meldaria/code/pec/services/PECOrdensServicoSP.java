package br.com.meldaria.code.pec.services;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface for the service-order services. Every method returns void, so any result
 * travels through the ServiceContext. Each method declares RemoteException because EJB remote
 * interfaces require it; the model-level methods declare MGEModelException instead of Exception.
 */
public interface PECOrdensServicoSP extends EJBObject {

    /**
     * Listar Ordens de Serviço
     *
     * @param ctx
     * @throws Exception
     */
    public void listarOrdensServico(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Detalhes da Ordem de Serviço
     *
     * @param ctx
     * @throws Exception
     */
    public void detalhesOrdensServico(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Listar Itens de uma Ordem de Serviço
     *
     * @param ctx
     * @throws Exception
     */
    public void listarItensOrdemServico(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Listar Séries
     *
     * @param ctx
     * @throws Exception
     */
    public void listarSeries(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Listar Produtos com contratos
     *
     * @param ctx
     * @throws Exception
     */
    public void listarProdutosContrato(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Serviço para listar Modelos de OS
     *
     * @param ctx
     * @throws MGEModelException
     */
    public void listarModelosOS(ServiceContext ctx) throws MGEModelException, RemoteException;

    /**
     * Serviço para listar Campos de OS
     *
     * @param ctx
     * @throws MGEModelException
     */
    public void listarCamposOS(ServiceContext ctx) throws MGEModelException, RemoteException;

    /**
     * Serviço para listar Opçções de Campos da OS
     *
     * @param ctx
     * @throws MGEModelException
     */
    public void listaOpcoesCampo(ServiceContext ctx) throws MGEModelException, RemoteException;

    /**
     * Abertura de uma OS
     */
    public void aberturaOS(ServiceContext ctx) throws MGEModelException, RemoteException;

    /**
     * Configuração personalizada
     */
    public void customConfig(ServiceContext ctx) throws Exception, RemoteException;
}
