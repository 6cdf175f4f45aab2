package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.exceptions.LicencaException;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Serviços de pedidos do PEC.
 *
 */
public interface PECPedidosSP extends EJBObject {
    /**
     * Calcula os impostos a partir dos parametros passados na requisição.
     * @param ctx
     * @throws MGEModelException
     */
    void calcularImpostos(ServiceContext ctx) throws MGEModelException, RemoteException;

    /**
     * Trata os parametros passados na requisição e os envia para a classe validadora de horarios,
     * que ira verificar se o horario das configurações esta conforme o horario do sistema,
     * retornando ou não a inexistencia de bloqueio.
     * @param ctx
     * @throws MGEModelException
     * @throws Exception
     */
    void verificaHorario(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Trata os parametros passados na requisição e os envia para a classe geradora de pedidos,
     * que ira realizar todos os tratamentos necessarios para a geração do pedido,
     * o método deve seguir fielmente a documentação descrita no repositorio, caso contrario,
     * ira gerar inconsistencia na geração do mesmo.
     * @param ctx
     * @throws MGEModelException
     * @throws Exception
     */
    void gerarNota(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Trata os parametros passados na requisição para comprar novamente um pedido.
     * @param ctx
     * @throws MGEModelException
     */
    void comprarNovamente(ServiceContext ctx) throws MGEModelException, RemoteException;

    /**
     * Trata os parametros e envia para o validador de limite de credito,
     * onde tera seu limite disponivel consultado e ira retornar o valor,
     * para ser apresentado no app do pec.
     * @param ctx
     * @throws MGEModelException
     */
    void limiteCreditoContato(ServiceContext ctx) throws MGEModelException, RemoteException;

    /**
     * Trata os parametros e envia para o validador de limite de credito,
     * onde tera seu limite disponivel consultado e ira retornar o valor,
     * para ser apresentado no app do pec.
     * @param ctx
     * @throws MGEModelException
     */
    void limiteCreditoTodosContatoParceiro(ServiceContext ctx) throws MGEModelException, RemoteException;

    /**
     * Trata os parametros passados pela requisição para obter a lista de todos os pedidos de venda do parceiro,
     * os transformando em uma lista de pedidos, onde sera retornado para o app do pec.
     * @param ctx
     * @throws Exception
     * @throws MGEModelException
     */
    void listarPedidos(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Trata os parametros passados pela requisição atraves do repositorio de pedidos,
     * realizando a consulta e retornando os itens em forma de lista,
     * para ser apresentado ao parceiro pelo app do pec.
     * @param ctx
     * @throws Exception
     */
    void carregarItensPedidos(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Trata os parametros passados pela requisição e realiza a consulta de todas as etapas do pedido,
     * retornando para o app do pec a lista de todos os status e etapas trabalhadas pelo pedido desde sua criação,
     * ele usa a tgfpre e tsipre para realizar a consulta.
     * @param ctx
     * @throws Exception
     */
    void etapasStatusPedido(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Trata os parametros passados pela requisição e realiza a consulta de um pedido em especifico,
     * retornando os dados do mesmo preenchidos na requisição.
     * @param ctx
     * @throws Exception
     */
    void detalhesPedido(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Trata os parametros passados pela requisição e realiza a consulta de todos os itens de um pedido,
     * realizando a validação antes do nunota ser inserido no TGFITE, através da DE uid se existe ou não.
     * @param ctx
     * @throws Exception
     */
    void listaItensPedido(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Trata os parametros passados pela requisição e realiza a consulta do complemento dos pedidos,
     * retornando os dados paginados para montar a lista de opções.
     * @param ctx
     * @throws Exception
     */
    void listaEnderecosEntrega(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Trata os parametros passados pela requisição e realiza a consulta do complemento dos pedidos,
     * tendo no tgfcom a previsão de entrega do pedido, e retornando ela como uma string para o aplicativo.
     * @param ctx
     * @throws Exception
     */
    void previsaoEntrega(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Trata os parametros passados pela requisição e realiza a impressiao de um relatorio pelo sistema do pec.
     * @param ctx
     * @throws Exception
     */
    void impressaoRelatorio(ServiceContext ctx) throws Exception, RemoteException;

    /**
     * Trata os parametros passados pela requisição e através da consulta no banco de dados,
     * os campos personalizados para a apresentação na tela do aplicativo são retornados.
     * @param ctx
     * @throws MGEModelException
     */
    void listarCamposLancamentoPedido(ServiceContext ctx) throws MGEModelException, RemoteException;

    /**
     * Trata os parametros passados na requisição e faz a consulta das opções dos pedidos,
     * retornando o nome de cada um deles ao aplicativo.
     * @param ctx
     * @throws MGEModelException
     */
    void listaOpcoesCampoLancamentoPedido(ServiceContext ctx) throws MGEModelException, RemoteException;

    /**
     * Trata os parametros passados pela requisição e faz a consulta de todos os pedidos realizados,
     * retornando os valores em uma lista para serão apresentados ao supervisor do parceiro.
     * @param ctx
     * @throws MGEModelException
     */
    void listagemPedidosPedidosRealizados(ServiceContext ctx) throws MGEModelException, RemoteException;

    /**
     * Trata os parametros passados pela requisição e faz a aprovação do pedido,
     * realizando a consulta, verificando sua exisencia, alterando o aprovado para S,
     * e atualizando o nunota de todas as variantes dentro do banco de dados.
     * @param ctx
     * @throws MGEModelException
     */
    void aprovarPedidoRealizado(ServiceContext ctx) throws MGEModelException, RemoteException;

    /**
     * Trata os parametros passados pela requisição e faz a negação do pedido,
     * realizando a consulta, verificando sua exisencia e atualizando o nunota de todas as variantes dentro do banco de dados.
     * @param ctx
     * @throws MGEModelException
     */
    void negarPedidoRealizado(ServiceContext ctx) throws MGEModelException, RemoteException;

    /**
     * Trata os parametros passados pela requisição e verifica se a opção para atualizar o formulario está habilitado.
     * @param ctx
     * @throws MGEModelException
     */
    void verificaConfiguracaoFormularioNovoPedido(ServiceContext ctx) throws MGEModelException, RemoteException;

    /**
     *  Responsável por retornar as configurações customizadas para o PEC
     *
     * @param ctx
     * @throws Exception
     */
    void customConfig(ServiceContext ctx) throws Exception, RemoteException;

    /**
     *
     * Serviço para calcular a quantidade de metros
     *
     * @param ctx
     * @throws MGEModelException
     */
    void calcularMetragem(ServiceContext ctx) throws MGEModelException, LicencaException, Exception, RemoteException;
}
