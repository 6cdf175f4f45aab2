/*
 * Computes the total price of a product sold by measure. It loads the product, resolves its
 * default location for the partner, and reads the new-order configuration record with key 1. If
 * that record names both a module and a class, an extension action is run first, and its total is
 * returned when it reports a non-default response. Otherwise the product's unit price from the
 * partner's price table is multiplied by the measure. The JDBC wrapper and Jape session opened
 * here are closed in finally on every path.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecRequest;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.code.pec.extensions.pedidos.PecCalculaMetragem;
import br.com.meldaria.code.pec.extensions.pedidos.PecNovoPedidoAction;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class CalcularMetragemHelper {

	/**
	 * Retorna o valor total calculado com base na metragem.
	 * 
	 * @param codProd
	 * @param codParc
	 * @param metragem
	 * @param codUsu
	 * @param codCtt
	 * @return valor total da metragem
	 * @throws Exception
	 */
	public static BigDecimal calculaValorMetragem(BigDecimal codProd, BigDecimal codParc, BigDecimal metragem, BigDecimal codUsu, BigDecimal codCtt) throws Exception {
		// The JDBC wrapper and the Jape session are both released when the call ends.
		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbc = null;

		try {
			hnd = JapeSession.open();

			final JapeWrapper produtosDAO = JapeFactory.dao("Produto");

			DynamicVO produtoVO = produtosDAO.findByPK(new Object[] {codProd});

			// A missing product stops the calculation before any price or extension lookup.
			if (produtoVO == null) {
				throw new MGEModelException("Produto não encontrado.");
			}

			// Needed for the price lookup at the end, even when an extension later supplies the
			// total.
			BigDecimal codLocal = ProdutoHelper.getLocalPadrao(produtoVO, codParc);

			// Stays true unless an extension runs and reports an override, which keeps the
			// price-table path as the fallback.
			boolean defaultResponsePedido = true;

			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfFacade.getJdbcWrapper();


			final JapeWrapper finConfigDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
			
			// The configuration is a single record with key 1. When it is absent, the extension
			// block is skipped entirely.
			DynamicVO finConfigVO = finConfigDAO.findByPK(new Object[] {BigDecimal.ONE});
			
			Map<String, Object> parametros = new HashMap<>();
			parametros.put("CODPARC", codParc);

			BigDecimal codModulo = null;
			String className = "";

			if(finConfigVO != null) {

				codModulo = finConfigVO.asBigDecimal("CODMODULO");
				className = finConfigVO.asString("CLASSNAME");

				// Both a module code and a non-empty class name are required. With either missing,
				// the calculation falls through to the price table.
				if ((codModulo != null) && (StringUtils.isNotEmpty(className))) {

					System.out.println("[PEC][PED][PERSONALIZADO][INICIO]");

					final PecRequest request = new PecRequest(false);
					final PecContexto<PecCalculaMetragem> pecCtx = new PecContexto<>(request,codUsu, codParc, codCtt);

					final PecNovoPedidoAction action = new PecNovoPedidoAction(className, codModulo, dwfFacade);

					PecResponse<PecCalculaMetragem> respPedido = action.calcularMetragem(pecCtx);

					// The context records whether the extension replaced the default behaviour.
					// Only a false value makes its result authoritative.
					defaultResponsePedido = pecCtx.isDefaultResponse();

					if (!defaultResponsePedido) {
						//Se houver sido feito um override, vamos usar o valor informado pela extensão.
						return respPedido.getValue().getValorTotal();
					}

					// This end marker prints only when the extension left the default response in
					// place, because an override returns above.
					System.out.println("[PEC][PED][PERSONALIZADO][FIM]");
				}

			}

			// For example, a unit price of 12.50 with a measure of 3.2 gives 40.000, since
			// BigDecimal.multiply adds the scales of both operands.
			BigDecimal precoByVolumePrincipal = ConsultaTabelaPrecoProdutoHelper.calculaPreco(produtoVO.asBigDecimal("CODPROD"), ConsultaTabelaPrecoProdutoHelper.findTabelaPreco(codParc), codLocal, " ");

			return precoByVolumePrincipal.multiply(metragem);

		} finally {
			// The JDBC session is closed before the Jape session that was opened first.
			JdbcWrapper.closeSession(jdbc);
			JapeSession.close(hnd);
		}

	}
	
}
