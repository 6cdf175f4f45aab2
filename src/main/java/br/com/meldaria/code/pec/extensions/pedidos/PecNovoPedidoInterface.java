package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecResponse;

import java.math.BigDecimal;
import java.util.List;

public interface PecNovoPedidoInterface {

	/**
	 *
	 * Retorna uma lista de endereços de entrega
	 * @param ctx
	 */
	public PecListResponse<PecEnderecoEntrega> listarEnderecosEntrega(PecContexto<PecEnderecoEntrega> ctx);

	/**
	 *
	 * Retorna uma lista de tipos de negociação
	 * @param ctx
	 */
	public PecListResponse<PecTipoNegociacao> listarTiposNegociacao(PecContexto<PecTipoNegociacao> ctx);

	/**
	 *
	 * Retorna a previsão de entrega para o pedido
	 * @param ctx
	 */
	public PecResponse<PecPrevisaoEntrega> previsaoEntrega(PecContexto<PecPrevisaoEntrega> ctx);

	/**
	 *
	 * Retorna a lista paginada de produtos
	 * @param pecContexto
	 */
	public PecPageResponse<PecProduto> listarProdutos(PecContexto<PecProduto> pecContexto);

	/**
	 * Calcula o preço do produto informado.
	 * @param ctx
	 */
	public PecResponse<PecPrecoProduto> calculaPrecoProduto(PecContexto<PecPrecoProduto> ctx);

	/**
	 * Insere um novo pedido de acordo com os dados do pedido e a lista de itens
	 * @param pecContexto
	 * @param dadosPedido
	 * @param itensPedido
	 */
	public PecResponse<PecNovoPedido> novoPedido(PecContexto<PecNovoPedido> pecContexto, PecDadosPedidos dadosPedido, List<PecDadosPedidos.PecItensPedido> itensPedido) throws Exception;

	/**
	 * Works out the metragem total for the data in the context.
	 */
	public PecResponse<PecCalculaMetragem> calcularMetragem(PecContexto<PecCalculaMetragem> pecContexto) throws Exception;

	/**
	 * Tells whether the form should be shown. The wrapper declares throws Exception, but this
	 * method does not.
	 */
	public PecResponse<PecExibeFormulario> exibeFormulario(PecContexto<PecExibeFormulario> pecExibeFormulario);
	
	/**
	 * Checks the order total vlrTotal against the allowed limit. The answer is in
	 * PecLimite.getValorValido.
	 */
	public PecResponse<PecLimite> validaLimitePedido(PecContexto<PecLimite> ctx, BigDecimal vlrTotal) throws Exception;
	
	/**
	 * Checks for overdue titles before an order goes on.
	 */
	public PecResponse<PecTituloAtraso> validaTitulosAtraso(PecContexto<PecTituloAtraso> pecTituloAtraso) throws Exception;
	
}
