/*
 * Serves partner order endpoints. Most methods read a JSON body from the ServiceContext, open a
 * JapeSession, check the license through ControleUtils, validate the required keys, and then write
 * either a JSON response or an error response through ResponseUtils. calcularImpostos and
 * gerarNota both build a note with PedidoHelper.gerarNotaPedido and then check sales limit, credit
 * and overdue titles. The first previews the values and the second keeps the note, and each
 * retries without personalization when its first attempt fails in a specific way. Listing, detail
 * and report endpoints first try an extension class named in the PecConfiguracaoPedidos row with
 * key 1, and fall back to BuscaHelper or default parameters when that extension reports a default
 * response. Every method that opens a JapeSession closes it in its finally block.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.exceptions.LicencaException;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.PecPageRequest;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecParametroRelatorio;
import br.com.meldaria.code.pec.extensions.PecRequest;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.code.pec.extensions.financeiro.PecFinanceiroAction;
import br.com.meldaria.code.pec.extensions.pedidos.PecDetalhePedido;
import br.com.meldaria.code.pec.extensions.pedidos.PecPedido;
import br.com.meldaria.code.pec.extensions.pedidos.PecPedidoAction;
import br.com.meldaria.code.pec.helper.CalcularMetragemHelper;
import br.com.meldaria.code.pec.helper.CamposLancamentoPedidoHelper;
import br.com.meldaria.code.pec.helper.EnderecoHelper;
import br.com.meldaria.code.pec.helper.LimiteDeCreditoHelper;
import br.com.meldaria.code.pec.helper.PedidoHelper;
import br.com.meldaria.code.pec.helper.RelatorioHelper;
import br.com.meldaria.code.pec.helper.StatusPedidoHelper;
import br.com.meldaria.code.pec.helper.busca.BuscaHelper;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.code.pec.helper.novopedido.ValidaLimiteVendaHelper;
import br.com.meldaria.code.pec.helper.novopedido.ValidaTitulosAtrasoHelper;
import br.com.meldaria.code.pec.helper.telas.NovoPedidoHelper;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.model.StatusPedido;
import br.com.meldaria.code.pec.personalizacao.NovoPedidoPersonalizacao;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.ws.ServiceContext;

import com.google.api.client.util.Base64;
import com.google.gson.JsonObject;
import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.JsonUtils;
import com.meldaria.util.StringUtils;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

/**
 * Declares no instance state of its own, only the static constants below, so each call works only
 * from its own request body plus whatever it inherits from BaseSPBean.
 */
public class PECPedidosSPBean extends BaseSPBean implements SessionBean {
private static final long serialVersionUID = 1L;

/**
 * Shared by all methods; the boolean passed to buildLogInfo is true when a method starts and false
 * when it ends.
 */
private static final Logger LOGGER = new LogUtils(PECPedidosSPBean.class).getLogger();

/**
 * Previews an order: it generates a note from PEDIDO and answers with VLRNOTA, VLRFRETE,
 * PREVISAOENTREGA, LIMITE and DEBITO. The request values are read before the try so the fallback
 * in the catch can reuse them.
 */
public void calcularImpostos(ServiceContext ctx) throws MGEModelException{

	JapeSession.SessionHandle hnd = null;
	JdbcWrapper jdbc = null;
	JsonObject requestBody = ctx.getJsonRequestBody();
	BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
	BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
	final BigDecimal codCtt = JsonUtils.getBigDecimal(requestBody, "CODCTT");
	LancarPedido pedido = ResponseUtils.getGson().fromJson( JsonUtils.getJsonObject(requestBody, "PEDIDO"), LancarPedido.class);
	// Final alias so the anonymous TXBlock and the fallback call to calculo can both capture the
	// same order object.
	final LancarPedido pedidoAux = pedido;
	BigDecimal nuNotaOrg = JsonUtils.getBigDecimal(requestBody, "NUNOTAORG");
	try {
		LogUtils.buildLogInfo(LOGGER, codParc, "calcularImpostos", true);
		hnd = JapeSession.open();
		ControleUtils.verificacaoLicenca();
		EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
		jdbc = dwfFacade.getJdbcWrapper();
		if(codParc == null) {
			LogUtils.buildLogError(LOGGER, "Por favor informe o parceiro!", null, "calcularImpostos");
			throw new MGEModelException("Por favor informe o parceiro!");
		} else if (pedido == null) {
			LogUtils.buildLogError(LOGGER, "Por favor informe o pedido!", null, "calcularImpostos");
			throw new MGEModelException("Por favor informe o pedido!");
		} else {
			
			// The whole computation, including setting the JSON response, happens inside this
			// block; nothing after it writes the response on success.
			hnd.execWithFakeTX(new JapeSession.TXBlock() {

				@Override
				public void doWithTx() throws Exception {

						BigDecimal nuNotaGerada = PedidoHelper.gerarNotaPedido(codUsu, codParc, codCtt, pedidoAux, nuNotaOrg);
					   DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNotaGerada);
					   BigDecimal vlrFrete = notaVO.asBigDecimal("VLRFRETE");
					   BigDecimal vlrNota = notaVO.asBigDecimal("VLRNOTA");
					   Map<String, Object> calculoImposto = new HashMap<>();
					   calculoImposto.put("VLRNOTA", vlrNota);
					   // A null freight becomes ZERO, while VLRNOTA is put exactly as read from
					   // the note header.
					   calculoImposto.put("VLRFRETE", vlrFrete != null ? vlrFrete : BigDecimal.ZERO );
					   
					   // Forecast errors are absorbed: an exception gives "" and a stack trace,
					   // and a default personalization answer also gives "", so a Timestamp
					   // appears only for a non-default answer.
					   try {
					       NovoPedidoPersonalizacao novoPedidoPersonalizacao = new NovoPedidoPersonalizacao(codUsu, codParc,null, dwfFacade);
					       Timestamp previsao = novoPedidoPersonalizacao.previsaoEntrega(pedidoAux);
					       calculoImposto.put("PREVISAOENTREGA", !novoPedidoPersonalizacao.defaultResponse() ? previsao : ""); 
					   } catch (Exception e) {
					       calculoImposto.put("PREVISAOENTREGA", "");
					       e.printStackTrace();
					   }
					   
					   // An exception from the sales-limit check is turned into LimitePedido(true,
					   // null), so a failing check never blocks the preview.
					   try {
            		           ValidaLimiteVendaHelper validaLimiteVendaHelper = new ValidaLimiteVendaHelper(pedidoAux.getCodTipoVenda(),codUsu, codParc,codCtt);
            			   calculoImposto.put("LIMITE", validaLimiteVendaHelper.valorValido(nuNotaGerada));  
                           } catch (Exception e) {
                               calculoImposto.put("LIMITE", new ValidaLimiteVendaHelper.LimitePedido(true, null));
                           }
					   
					   // Runs after LIMITE is set so that a credit breach can overwrite it. This
					   // part is not inside its own try, so an exception here reaches the outer
					   // catch.
					   LimiteDeCreditoHelper limiteDeCreditoHelper = new LimiteDeCreditoHelper(codParc, codCtt, codUsu,null, pedidoAux.getCodEnderecoEntrega());
    					   BigDecimal saldoDisponivelDeCredito = limiteDeCreditoHelper.calculaValorExato();
    					   if (saldoDisponivelDeCredito != null ) {
    					       // The test vlrNota > saldo + vlrNota is true only when the balance
    					       // is negative. For example, with vlrNota 500 and a balance of -10,
    					       // 500 > 490 replaces LIMITE; with a balance of 0, 500 > 500 is
    					       // false and LIMITE stays. A null balance skips the check.
    					       if(vlrNota.compareTo(saldoDisponivelDeCredito.add(vlrNota)) == 1) {
    					             calculoImposto.put("LIMITE", new ValidaLimiteVendaHelper.LimitePedido(false, "Limite de crédito excedido para o ponto de entrega selecionado."));
    					       }
    					   }
    					   
    					   // Overdue titles are reported for information only; an exception gives
    					   // TituloAtraso(false, null).
    					   try {
    					       ValidaTitulosAtrasoHelper validaTitulosAtrasoHelper = new ValidaTitulosAtrasoHelper(codUsu, codParc, codCtt);
			               calculoImposto.put("DEBITO", validaTitulosAtrasoHelper.validar());
    					   } catch (Exception e) {
		               calculoImposto.put("DEBITO", new ValidaTitulosAtrasoHelper.TituloAtraso(false, null));
        			}
					   LogUtils.buildLogInfo(LOGGER, nuNotaGerada, "calcularImpostos", false);
    					ctx.setJsonResponse(ResponseUtils.buildReponse(calculoImposto));					   
				}
			});						
		}
	} catch (Exception e) {
		// Any other cause builds an error response and rethrows. If the retry in calculo itself
		// fails, the error response and the rethrown exception use the original e, not e2.
		try {			 
			
			// Quando há causa, refaz o cálculo sem personalização
			if(e.getCause() instanceof Exception) {			
				calculo(hnd, ctx, codUsu, codParc, codCtt, pedidoAux, nuNotaOrg);
			} else {
				ResponseUtils.buildReponseError(LOGGER, "calcularImpostos", ctx, e);
				MGEModelException.throwMe(e);
			}
		} catch (Exception e2) {
			ResponseUtils.buildReponseError(LOGGER, "calcularImpostos", ctx, e);
			MGEModelException.throwMe(e);
		}
	}finally {
		JapeSession.close(hnd);
	}



}

/**
 * Repeats the preview inside the caller's still-open handle, with setSemPersonalizacao(true) on
 * both validators. The delivery forecast still goes through NovoPedidoPersonalizacao.
 * calcularImpostos calls it before its finally closes hnd.
 */
public void calculo(JapeSession.SessionHandle hnd, ServiceContext ctx, BigDecimal codUsu, BigDecimal codParc, BigDecimal codCtt, LancarPedido pedidoAux, BigDecimal nuNotaOrg) throws Exception {
    EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
    hnd.execWithFakeTX(new JapeSession.TXBlock() {

	@Override
	public void doWithTx() throws Exception {

			BigDecimal nuNotaGerada = PedidoHelper.gerarNotaPedido(codUsu, codParc, codCtt, pedidoAux, nuNotaOrg);
		   DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNotaGerada);
		   BigDecimal vlrFrete = notaVO.asBigDecimal("VLRFRETE");
		   BigDecimal vlrNota = notaVO.asBigDecimal("VLRNOTA");
		   Map<String, Object> calculoImposto = new HashMap<>();
		   calculoImposto.put("VLRNOTA", vlrNota);
		   calculoImposto.put("VLRFRETE", vlrFrete != null ? vlrFrete : BigDecimal.ZERO );
		   
		   try {
		       NovoPedidoPersonalizacao novoPedidoPersonalizacao = new NovoPedidoPersonalizacao(codUsu, codParc,null, dwfFacade);
		       Timestamp previsao = novoPedidoPersonalizacao.previsaoEntrega(pedidoAux);
		       calculoImposto.put("PREVISAOENTREGA", !novoPedidoPersonalizacao.defaultResponse() ? previsao : ""); 
		   } catch (Exception e) {
		       calculoImposto.put("PREVISAOENTREGA", "");
		       e.printStackTrace();
		   }
		   
					   
		   // DEBITO is computed before LIMITE here. They are separate keys, so this order does not
		   // change the response, but the credit check must stay after LIMITE.
		   try {
			ValidaTitulosAtrasoHelper validaTitulosAtrasoHelper = new ValidaTitulosAtrasoHelper(codUsu, codParc, codCtt);
			validaTitulosAtrasoHelper.setSemPersonalizacao(true);
			calculoImposto.put("DEBITO", validaTitulosAtrasoHelper.validar());
		} catch (Exception e) {
	        	calculoImposto.put("DEBITO", new ValidaTitulosAtrasoHelper.TituloAtraso(false, null));
		}
					   
			  try {
   		            ValidaLimiteVendaHelper validaLimiteVendaHelper = new ValidaLimiteVendaHelper(pedidoAux.getCodTipoVenda(),codUsu, codParc,codCtt);
   		            validaLimiteVendaHelper.setSemPersonalizacao(true);
   			      calculoImposto.put("LIMITE", validaLimiteVendaHelper.valorValido(nuNotaGerada));  
                     } catch (Exception e) {
                         calculoImposto.put("LIMITE", new ValidaLimiteVendaHelper.LimitePedido(true, null));
                     }
					   
					   // Same credit rule as in calcularImpostos: LIMITE is overwritten only when
					   // the balance is negative, and a null balance skips the check.
					   LimiteDeCreditoHelper limiteDeCreditoHelper = new LimiteDeCreditoHelper(codParc, codCtt, codUsu,null, pedidoAux.getCodEnderecoEntrega());
						   BigDecimal saldoDisponivelDeCredito = limiteDeCreditoHelper.calculaValorExato();
						   if (saldoDisponivelDeCredito != null ) {
						       if(vlrNota.compareTo(saldoDisponivelDeCredito.add(vlrNota)) == 1) {
						             calculoImposto.put("LIMITE", new ValidaLimiteVendaHelper.LimitePedido(false, "Limite de crédito excedido para o ponto de entrega selecionado."));
						       }
						   }
					   
		   // Logged under the name calcularImpostos because this method only serves as that
		   // endpoint's fallback.
		   LogUtils.buildLogInfo(LOGGER, nuNotaGerada, "calcularImpostos", false);
			ctx.setJsonResponse(ResponseUtils.buildReponse(calculoImposto));					   
	}
    });
}

/**
 * Tells the client whether an order may be sent now, using the time window from the most recent
 * new-order configuration.
 */
public void verificaHorario(ServiceContext ctx) throws Exception {

	JapeSession.SessionHandle hnd = null;
	JdbcWrapper jdbc = null;
	try {
		LogUtils.buildLogInfo(LOGGER, "", "verificaHorario", true);
		hnd = JapeSession.open();
		EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
		jdbc = dwfFacade.getJdbcWrapper();
		// MENSAGEM is always sent, even when HRVALIDA is true; the client decides whether to show
		// it.
		Boolean horarioValido = true;
		String mensagem = "Pedido não pode ser gerado fora do horário limite";

		Timestamp now = TimeUtils.getNow();
		// Uses the project's own TimeUtils, fully qualified, to turn the current time into a
		// numeric hour that is compared directly with HRENVINI and HRENVFIM, so all three values
		// must share that numeric form.
		BigDecimal hrNow = br.com.meldaria.code.pec.utils.TimeUtils.formatDateToHour(now);

		JapeWrapper configPedidosDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
		// Picks the row with the highest CODNPD. When no row exists, the window is open and
		// HRVALIDA stays true.
		DynamicVO configPedidosVO = configPedidosDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD)");
		if (configPedidosVO != null) {
			BigDecimal hrEnvIni = configPedidosVO.asBigDecimal("HRENVINI");
			BigDecimal hrEnvFim = configPedidosVO.asBigDecimal("HRENVFIM");

			// Both bounds are inclusive and each null bound is ignored; an hour equal to HRENVFIM
			// is still valid because only a strictly greater hour fails.
			if (hrEnvIni != null && hrNow.compareTo(hrEnvIni) < 0) {
				horarioValido = false;
			}

			if (hrEnvFim != null && hrNow.compareTo(hrEnvFim) > 0) {
				horarioValido = false;
			}
		}

		Map<String, Object> validacaoHorario = new HashMap<String, Object>();
		validacaoHorario.put("HRVALIDA", horarioValido);
		validacaoHorario.put("MENSAGEM", mensagem);
		ctx.setJsonResponse(ResponseUtils.buildReponse(validacaoHorario));
		LogUtils.buildLogInfo(LOGGER, horarioValido, "verificaHorario", false);
	} finally {
		JdbcWrapper.closeSession(jdbc);
		JapeSession.close(hnd);
	}
}

/**
 * Creates and keeps the order note. It answers with NUNOTA and DEBITO, and it fails when the sales
 * limit or the credit for the delivery point is exceeded. The whole attempt runs in execWithTX.
 */
public void gerarNota(ServiceContext ctx) throws Exception {
	JapeSession.SessionHandle hnd = null;
	JdbcWrapper jdbc = null;
	JsonObject requestBody = ctx.getJsonRequestBody();
	final BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
	final BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
	final BigDecimal codCtt = JsonUtils.getBigDecimal(requestBody, "CODCTT");
	final LancarPedido pedido = ResponseUtils.getGson().fromJson( JsonUtils.getJsonObject(requestBody, "PEDIDO"), LancarPedido.class);
	final LancarPedido pedidoAux = pedido;
	// The sale type is taken once from the request's order and captured by both attempts below.
	final BigDecimal codTipVenda = pedido.getCodTipoVenda();
	// Shared by both attempts. Entries put by the first attempt stay in the map unless the
	// fallback overwrites them.
	final Map<String, Object> retorno = new HashMap<String, Object>();
	BigDecimal nuNotaOrg = JsonUtils.getBigDecimal(requestBody, "NUNOTAORG");
	try {
		LogUtils.buildLogInfo(LOGGER, "", "gerarNota", true);
		hnd = JapeSession.open();
		ControleUtils.verificacaoLicenca();
		EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
		jdbc = dwfFacade.getJdbcWrapper();
		if (codParc == null) {
			LogUtils.buildLogError(LOGGER, "Por favor informe o parceiro!", null, "gerarNota");
			throw new MGEModelException("Por favor informe o parceiro!");
		} else if (pedido == null) {
			LogUtils.buildLogError(LOGGER, "Por favor informe o pedido!", null, "gerarNota");
			throw new MGEModelException("Por favor informe o pedido!");
		} else {
			hnd.execWithTX(new JapeSession.TXBlock() {

				@Override
				public void doWithTx() throws Exception {

					// Opens its own nested session, which this block's finally closes regardless
					// of outcome.
					JapeSession.SessionHandle hnd = null;
					hnd = JapeSession.open();
					BigDecimal nuNotaGerada = null;
					try {
						// The observation requirement is checked before gerarNotaPedido, so a
						// missing required observation fails before any note is generated.
						NovoPedidoHelper.validaObrigatoriedadeObservacao(pedidoAux);
						nuNotaGerada = PedidoHelper.gerarNotaPedido(codUsu, codParc, codCtt, pedidoAux, nuNotaOrg);
						ValidaLimiteVendaHelper limiteVendaHelper = new ValidaLimiteVendaHelper(codTipVenda, codUsu,
								codParc, codCtt);
						// Unlike the preview's valorValido, validar is not wrapped, so any
						// exception it throws ends the attempt in the catch below.
						limiteVendaHelper.validar(nuNotaGerada);

						LimiteDeCreditoHelper limiteDeCreditoHelper = new LimiteDeCreditoHelper(codParc, codCtt, codUsu,
								null, pedidoAux.getCodEnderecoEntrega());
						BigDecimal saldoDisponivelDeCredito = limiteDeCreditoHelper.calculaValorExato();
						if (saldoDisponivelDeCredito != null) {
							DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNotaGerada);
							BigDecimal vlrNota = notaVO.asBigDecimal("VLRNOTA");

							// Same negative-balance rule as the preview. On a breach, LIMITE is
							// recorded in retorno and then an MGEModelException stops the attempt.
							if (vlrNota.compareTo(saldoDisponivelDeCredito.add(vlrNota)) == 1) {
								retorno.put("LIMITE", new ValidaLimiteVendaHelper.LimitePedido(false,
										"Limite de crédito excedido para o ponto de entrega selecionado."));
								throw new MGEModelException(
										"Limite de crédito excedido para o ponto de entrega selecionado.");
							}
						}

						try {
							ValidaTitulosAtrasoHelper validaTitulosAtrasoHelper = new ValidaTitulosAtrasoHelper(
									codUsu, codParc, codCtt);
							// An exception while checking overdue titles becomes
							// TituloAtraso(false, null) and does not stop note creation.
							retorno.put("DEBITO", validaTitulosAtrasoHelper.validar());
						} catch (Exception e) {
							retorno.put("DEBITO", new ValidaTitulosAtrasoHelper.TituloAtraso(false, null));
						}
		        	retorno.put("NUNOTA", nuNotaGerada);
		        	ctx.setJsonResponse(ResponseUtils.buildReponse(retorno));

					} catch (Exception e) {
						// Builds the error response, marks the transaction rollback-only and
						// rethrows, so execWithTX and the outer catch both see the failure.
						ResponseUtils.buildReponseError(LOGGER, "gerarNota", ctx, e);
						context.setRollbackOnly();
						MGEModelException.throwMe(e);
					} finally {
						LogUtils.buildLogInfo(LOGGER, nuNotaGerada, "gerarNota", false);
						JapeSession.close(hnd);
					}

				}
			});

		}
	} catch (Exception e) {
		// Personalização incompatível: gera a nota novamente sem personalização
		if(e.getCause() instanceof AbstractMethodError) {					
		// Any other cause gets an error response and is rethrown. This second execWithTX runs on
		// the outer handle, and its own failures leave this catch without another retry.
		hnd.execWithTX(new JapeSession.TXBlock() {

			@Override
			public void doWithTx() throws Exception {

				JapeSession.SessionHandle hnd = null;
				hnd = JapeSession.open();
				BigDecimal nuNotaGerada = null;
				try {
					NovoPedidoHelper.validaObrigatoriedadeObservacao(pedidoAux);
					nuNotaGerada = PedidoHelper.gerarNotaPedido(codUsu, codParc, codCtt, pedidoAux, nuNotaOrg);
					ValidaLimiteVendaHelper limiteVendaHelper = new ValidaLimiteVendaHelper(codTipVenda, codUsu,
							codParc, codCtt);
					// Both validators in the fallback run with setSemPersonalizacao(true).
					limiteVendaHelper.setSemPersonalizacao(true);
					limiteVendaHelper.validar(nuNotaGerada);

					LimiteDeCreditoHelper limiteDeCreditoHelper = new LimiteDeCreditoHelper(codParc, codCtt, codUsu,
							null, pedidoAux.getCodEnderecoEntrega());
					BigDecimal saldoDisponivelDeCredito = limiteDeCreditoHelper.calculaValorExato();
					if (saldoDisponivelDeCredito != null) {
						DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNotaGerada);
						BigDecimal vlrNota = notaVO.asBigDecimal("VLRNOTA");

						// Here the value is compared directly with the balance, and LIMITE is not
						// put into retorno. With vlrNota 500, a balance of 400 throws and a
						// balance of 600 passes.
						if (vlrNota.compareTo(saldoDisponivelDeCredito) == 1) {
							throw new MGEModelException(
									"Limite de crédito excedido para o ponto de entrega selecionado.");
						}
					}

		        	try {
		        		ValidaTitulosAtrasoHelper validaTitulosAtrasoHelper = new ValidaTitulosAtrasoHelper(codUsu, codParc, codCtt);
		        		validaTitulosAtrasoHelper.setSemPersonalizacao(true);
		        		retorno.put("DEBITO", validaTitulosAtrasoHelper.validar());
		        	} catch (Exception e) {
		        		retorno.put("DEBITO", new ValidaTitulosAtrasoHelper.TituloAtraso(false, null));
		        	}

					retorno.put("NUNOTA", nuNotaGerada);
					ctx.setJsonResponse(ResponseUtils.buildReponse(retorno));

				} catch (Exception e) {
					ResponseUtils.buildReponseError(LOGGER, "gerarNota", ctx, e);
					context.setRollbackOnly();
					MGEModelException.throwMe(e);
				} finally {
					LogUtils.buildLogInfo(LOGGER, nuNotaGerada, "gerarNota", false);
					JapeSession.close(hnd);
				}

			}
		});
		} else {
			ResponseUtils.buildReponseError(LOGGER, "gerarNota", ctx, e);
			MGEModelException.throwMe(e);
		}
	} finally {
		// Closes the JDBC session and the outer handle after whichever attempt ran.
		JdbcWrapper.closeSession(jdbc);
		JapeSession.close(hnd);
	}
}

/**
 * Reorders an existing note: it requires CODPARC and NUNOTA and returns the new note number from
 * PedidoHelper.comprarNovamente under NUNOTA. On failure it builds the error response and rethrows
 * through the inherited throwExceptionRollingBack.
 */
public void comprarNovamente(ServiceContext ctx) throws MGEModelException {

	JapeSession.SessionHandle hnd = null;
	JdbcWrapper jdbc = null;
	try {
		hnd = JapeSession.open();
		ControleUtils.verificacaoLicenca();
		EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
		jdbc = dwfFacade.getJdbcWrapper();

		JsonObject requestBody = ctx.getJsonRequestBody();
		final BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
		final BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		final BigDecimal codCtt = JsonUtils.getBigDecimal(requestBody, "CODCTT");
		BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
		BigDecimal nuNotaOrg = JsonUtils.getBigDecimal(requestBody, "NUNOTAORG");
		if (codParc == null) {
			throw new MGEModelException("Por favor informe o parceiro!");
		} else if (nuNota == null) {
			throw new MGEModelException("Por favor informe o nÃ¯Â¿Â½mero do do pedido!");
		} else {
			BigDecimal nuNotaGerada = PedidoHelper.comprarNovamente(codUsu, codParc, codCtt, nuNota, nuNotaOrg);
			ctx.setJsonResponse(ResponseUtils.buildReponse("NUNOTA", nuNotaGerada));
		}
	} catch (Exception e) {
		ResponseUtils.buildReponseError(ctx, e);
		throwExceptionRollingBack(e);
	} finally {
		JdbcWrapper.closeSession(jdbc);
		JapeSession.close(hnd);
	}
}

/**
 * Returns limiteDeCreditoAtual for one delivery point. CODENT is required, while CODPARC, CODCTT
 * and CODUSU are passed on as read and may be null. It uses the four-argument constructor and
 * calcula(), not the five-argument constructor and calculaValorExato() used in the order flows.
 * Errors only set the error response and are not rethrown.
 */
public void limiteCreditoContato(ServiceContext ctx) throws MGEModelException {

	JapeSession.SessionHandle hnd = null;
	JdbcWrapper jdbc = null;
	try {
		hnd = JapeSession.open();
		ControleUtils.verificacaoLicenca();
		EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
		jdbc = dwfFacade.getJdbcWrapper();

		JsonObject requestBody = ctx.getJsonRequestBody();
		final BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		final BigDecimal codCtt = JsonUtils.getBigDecimal(requestBody, "CODCTT");
		final BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
		final BigDecimal codEnt = JsonUtils.getBigDecimal(requestBody, "CODENT");

		if(codEnt == null) {
			throw new MGEModelException("Por favor informe o Ponto de Entrega!");
		}

		LimiteDeCreditoHelper limiteDeCreditoHelper = new LimiteDeCreditoHelper(codParc, codCtt, codUsu, codEnt);

		ctx.setJsonResponse(ResponseUtils.buildReponse("limiteDeCreditoAtual", limiteDeCreditoHelper.calcula()));
	
	} catch (Exception e) {
		ResponseUtils.buildReponseError(ctx, e);
	} finally {
		JdbcWrapper.closeSession(jdbc);
		JapeSession.close(hnd);
	}
}

public void limiteCreditoTodosContatoParceiro(ServiceContext ctx) throws MGEModelException {

	JapeSession.SessionHandle hnd = null;
	JdbcWrapper jdbc = null;
	try {
		hnd = JapeSession.open();
		ControleUtils.verificacaoLicenca();
		EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
		jdbc = dwfFacade.getJdbcWrapper();

		JsonObject requestBody = ctx.getJsonRequestBody();
		JsonUtils.getBigDecimal(requestBody, "CODPARC");

	} catch (Exception e) {
		ResponseUtils.buildReponseError(ctx, e);
	} finally {
		JdbcWrapper.closeSession(jdbc);
		JapeSession.close(hnd);
	}
}

/**
 * Pages a partner's orders, either through a configured extension or through BuscaHelper, using
 * PAGE and SIZE from the body.
 */
public void listarPedidos(ServiceContext ctx) throws Exception {
	JapeSession.SessionHandle hnd = null;
	try {
			LogUtils.buildLogInfo(LOGGER, "", "listarPedidos", true);
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			ControleUtils.verificacaoLicenca();
			JsonObject requestBody = ctx.getJsonRequestBody();
			int page = JsonUtils.getInt(requestBody, "PAGE");
			int size = JsonUtils.getInt(requestBody, "SIZE");
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			final Boolean isMobile = JsonUtils.getBoolean(requestBody, "ISMOBILE");
			// FILTRO is optional; when it is missing, an empty Filtro is used so the mandatory
			// filters below can still be added.
			Filtro filtro = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "FILTRO"), Filtro.class);

			if(codParc == null) {
				throw new MGEModelException("Por favor informe o parceiro!");
			}

			if(filtro == null) {
				filtro = new Filtro();
			}
			
			// The forced ordering and mandatory filters are added after the client's filter is
			// read, so both the extension path and the default path get them. The TIPMOV filter
			// carries a raw SQL condition that keeps only TIPMOV 'P' rows whose PECORC, defaulted
			// to 'N' by nullValue, is not 'S'.
			filtro.setOrdenacaoPersonalizada("NUNOTA DESC");
			filtro.addFiltroObrigatorio("TIPMOV", "P", TipoCampoEnum.TEXTO,"nullValue(PECORC,'N') <> 'S' AND TIPMOV = 'P'");
			filtro.addFiltroObrigatorio("CODPARC", codParc, TipoCampoEnum.INTEIRO);

			boolean defaultResponse = true;
			JapeWrapper finConfigDAO = JapeFactory.dao("PecConfiguracaoPedidos");
			// The configuration row has key 1. The extension is used only when CODMODULOLIST is
			// set and CLASSNAMELIST is not empty.
			DynamicVO finConfigVO = finConfigDAO.findByPK(new Object[]{BigDecimal.ONE});
			if(finConfigVO != null) {
				BigDecimal codModulo = finConfigVO.asBigDecimal("CODMODULOLIST");
				String className = finConfigVO.asString("CLASSNAMELIST");
				
				if(codModulo != null && StringUtils.isNotEmpty(className)) {

					PecPageRequest pageRequest = new PecPageRequest(OrigemConfigEnum.LISTA_PEDIDO, Integer.valueOf(page), Integer.valueOf(size), "", filtro, isMobile, CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_PEDIDO.toString()));
					PecContexto<PecPedido> pecCtx = new PecContexto<>(pageRequest, null, codParc, null);

					PecPedidoAction action = new PecPedidoAction(className, codModulo, dwfFacade);
					PecPageResponse<PecPedido> resp = action.listar(pecCtx);
					
					// The extension reports through pecCtx whether its page replaces the default.
					// If it leaves defaultResponse true, its result is ignored and BuscaHelper
					// runs instead.
					defaultResponse = pecCtx.isDefaultResponse();
					if(!defaultResponse) {
						ctx.setJsonResponse(ResponseUtils.buildReponse(resp.build()));
					}
				}
			}
			
			if(defaultResponse) {
				BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.LISTA_PEDIDO, filtro, isMobile);
				ctx.setJsonResponse(ResponseUtils.buildReponse(buscaHelper.busca(Integer.valueOf(page), Integer.valueOf(size))));
			}

	} catch (Exception e) {
		// Failures only set the error response and are not rethrown; the finally block still logs
		// the end of the call.
		ResponseUtils.buildReponseError(LOGGER, "listarPedidos", ctx, e);
	} finally {
		LogUtils.buildLogInfo(LOGGER, "", "listarPedidos", false);
		JapeSession.close(hnd);
	}
}

/**
 * Lists a note's items with prices recalculated by
 * PedidoHelper.carregarItensPedidosPrecosAtualizados. The contact is read from CODCONTATO, whereas
 * other endpoints use CODCTT.
 */
public void carregarItensPedidos(ServiceContext ctx) throws Exception {
	JapeSession.SessionHandle hnd = null;
	try {
		hnd = JapeSession.open();
		ControleUtils.verificacaoLicenca();
		JsonObject requestBody = ctx.getJsonRequestBody();
		final BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		final BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCONTATO");
		final BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");

		if(codParc == null) {
			throw new MGEModelException("Por favor informe o parceiro!");
		} else if (nuNota == null) {
			throw new MGEModelException("Por favor informe o pedido!");
		} else {
			LogUtils.buildLogInfo(LOGGER, nuNota, "carregarItensPedidos", true);
			ctx.setJsonResponse(ResponseUtils.buildListReponse(PedidoHelper.carregarItensPedidosPrecosAtualizados(codParc, codContato, nuNota)));
			LogUtils.buildLogInfo(LOGGER, nuNota, "carregarItensPedidos", false);
		}
	} catch (Exception e) {
		ResponseUtils.buildReponseError(LOGGER, "carregarItensPedidos", ctx, e);
	} finally {
		JapeSession.close(hnd);
	}
}

/**
 * Returns the status stages of one note. CODUSU and CODCTT are read but their values are not used;
 * only NUNOTA and ISMOBILE reach StatusPedidoHelper.
 */
public void etapasStatusPedido(ServiceContext ctx) throws Exception {
	JapeSession.SessionHandle hnd = null;
	try {
		hnd = JapeSession.open();
		ControleUtils.verificacaoLicenca();
		JsonObject requestBody = ctx.getJsonRequestBody();
		JsonUtils.getBigDecimal(requestBody, "CODUSU");
		final BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		JsonUtils.getBigDecimal(requestBody, "CODCTT");
		final BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
		final Boolean isMobile = JsonUtils.getBoolean(requestBody, "ISMOBILE");

		if(codParc == null) {
			throw new MGEModelException("Por favor informe o parceiro!");
		} else if (nuNota == null) {
			throw new MGEModelException("Por favor informe o pedido!");
		} else {
			LogUtils.buildLogInfo(LOGGER, nuNota, "etapasStatusPedido", true);

			List<StatusPedido> listaStatus = StatusPedidoHelper.findEtapasStatusPedido(nuNota, isMobile);
			// The stages are copied into a new ArrayList before being handed to buildListReponse.
			ctx.setJsonResponse(ResponseUtils.buildListReponse(new ArrayList<>(listaStatus)));
			LogUtils.buildLogInfo(LOGGER, nuNota, "etapasStatusPedido", false);
		}
	} catch (Exception e) {
		ResponseUtils.buildReponseError(LOGGER, "carregarItensPedidos", ctx, e);
	} finally {
		JapeSession.close(hnd);
	}
}

/**
 * Returns one note's detail. On the default path, the mandatory filter on both NUNOTA and CODPARC
 * limits the search to the requesting partner's note.
 */
public void detalhesPedido(ServiceContext ctx) throws Exception {
	JapeSession.SessionHandle hnd = null;
	try {
		hnd = JapeSession.open();
		EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
		ControleUtils.verificacaoLicenca();
		JsonObject requestBody = ctx.getJsonRequestBody();
		
		BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
		final BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		final BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
		final Boolean isMobile = JsonUtils.getBoolean(requestBody, "ISMOBILE");
		final BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");

		if(codParc == null) {
			throw new MGEModelException("Por favor informe o parceiro!");
		}
		if (nuNota == null) {
			throw new MGEModelException("Por favor informe o pedido!");
		}

		LogUtils.buildLogInfo(LOGGER, nuNota, "detalhesPedido", true);

		Filtro filtro = new Filtro();
		filtro.addFiltroObrigatorio("NUNOTA", nuNota, TipoCampoEnum.INTEIRO);
		filtro.addFiltroObrigatorio("CODPARC", codParc, TipoCampoEnum.INTEIRO);
		
		boolean defaultResponse = true;
		JapeWrapper finConfigDAO = JapeFactory.dao("PecConfiguracaoPedidos");
		DynamicVO finConfigVO = finConfigDAO.findByPK(new Object[]{BigDecimal.ONE});
		// The extension receives only NUNOTA here; the user, partner and contact travel in the
		// PecContexto instead.
		Map<String, Object> parametros = new HashMap<>();
		parametros.put("NUNOTA", nuNota);

		if(finConfigVO != null) {
			BigDecimal codModulo = finConfigVO.asBigDecimal("CODMODULOLIST");
			String className = finConfigVO.asString("CLASSNAMELIST");
			
			if(codModulo != null && StringUtils.isNotEmpty(className)) {

				PecRequest request = new PecRequest(OrigemConfigEnum.DETALHE_PEDIDO, false, CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.DETALHE_PEDIDO.toString()), parametros);
				PecContexto<PecDetalhePedido> pecCtx = new PecContexto<>(request, codUsu, codParc, codContato);

				PecPedidoAction action = new PecPedidoAction(className, codModulo, dwfFacade);
				PecResponse<PecDetalhePedido> resp = action.detalhes(pecCtx);
				
				defaultResponse = pecCtx.isDefaultResponse();
				if(!defaultResponse) {
					// The extension's answer is sent as a list through buildListReponse, while the
					// default path sends buildReponse(busca()), so the two paths produce different
					// response shapes.
					ctx.setJsonResponse(ResponseUtils.buildListReponse(resp.buildAsArrayList()));
				}
			}
		}
		
		if(defaultResponse) {
			BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.DETALHE_PEDIDO, filtro, isMobile);
			ctx.setJsonResponse(ResponseUtils.buildReponse(buscaHelper.busca()));
		}		
		
		LogUtils.buildLogInfo(LOGGER, nuNota, "detalhesPedido", false);
	} catch (Exception e) {
		ResponseUtils.buildReponseError(LOGGER, "detalhesPedido", ctx, e);
	} finally {
		JapeSession.close(hnd);
	}
}

/**
 * Pages one note's items after checking that the note exists and belongs to CODPARC.
 */
public void listaItensPedido(ServiceContext ctx) throws Exception {
	JapeSession.SessionHandle hnd = null;
	try {
		hnd = JapeSession.open();
		ControleUtils.verificacaoLicenca();
		JsonObject requestBody = ctx.getJsonRequestBody();
		int page = JsonUtils.getInt(requestBody, "PAGE");
		int size = JsonUtils.getInt(requestBody, "SIZE");
		final BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		final BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
		final Boolean isMobile = JsonUtils.getBoolean(requestBody, "ISMOBILE");
		Filtro filtro = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "FILTRO"), Filtro.class);

		if(filtro == null) {
			filtro = new Filtro();
		}
		
		if(codParc == null) {
			throw new MGEModelException("Por favor informe o parceiro!");
		}
		if (nuNota == null) {
			throw new MGEModelException("Por favor informe o pedido!");
		}

		LogUtils.buildLogInfo(LOGGER, nuNota, "listaItensPedido", true);
		DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNota);
		// A missing note and a note of another partner both give the same "not found" error.
		if (notaVO == null || codParc.compareTo(notaVO.asBigDecimal("CODPARC")) != 0) {
			throw new MGEModelException("Pedido não encontrado!");
		}
		// NUNOTA is added to whatever filter the client sent, and paging then comes from PAGE and
		// SIZE.
		filtro.addFiltroObrigatorio("NUNOTA", nuNota, TipoCampoEnum.INTEIRO);
		BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.DETALHE_PEDIDO_ITENS, filtro, isMobile);
		ctx.setJsonResponse(ResponseUtils.buildReponse(buscaHelper.busca(Integer.valueOf(page), Integer.valueOf(size))));
		LogUtils.buildLogInfo(LOGGER, nuNota, "listaItensPedido", false);
	} catch (Exception e) {
		ResponseUtils.buildReponseError(LOGGER, "listaItensPedido", ctx, e);
	} finally {
		JapeSession.close(hnd);
	}
}

/**
 * Lists the partner's delivery addresses. Only CODPARC is required; CODUSU and CODCTT are passed
 * to EnderecoHelper as read.
 */
public void listaEnderecosEntrega(ServiceContext ctx) throws Exception {
	JapeSession.SessionHandle hnd = null;

	try {
		hnd = JapeSession.open();
		EntityFacadeFactory.getDWFFacade();
		ControleUtils.verificacaoLicenca();
		JsonObject requestBody = ctx.getJsonRequestBody();
		final BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		final BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");		
		final BigDecimal codCtt = JsonUtils.getBigDecimal(requestBody, "CODCTT");		
		
		if(codParc == null) {
			throw new MGEModelException("Por favor informe o parceiro!");
		}
		ctx.setJsonResponse(ResponseUtils.buildListReponse(EnderecoHelper.listaEnderecosEntrega(codParc, codUsu, codCtt)));
		LogUtils.buildLogInfo(LOGGER, codParc, "listaEnderecosEntrega", false);
	} catch (Exception e) {
		ResponseUtils.buildReponseError(LOGGER, "listaItensPedido", ctx, e);
	} finally {
		JapeSession.close(hnd);
	}
}

/**
 * Returns the delivery forecast for PEDIDO, or "" when personalization gives the default answer.
 * Unlike the forecast step in calcularImpostos, a failure here produces an error response instead
 * of "".
 */
public void previsaoEntrega(ServiceContext ctx) throws Exception {
	JapeSession.SessionHandle hnd = null;
	JdbcWrapper jdbc = null;

	try {
		hnd = JapeSession.open();
		ControleUtils.verificacaoLicenca();
		EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
		jdbc = dwfFacade.getJdbcWrapper();
		JsonObject requestBody = ctx.getJsonRequestBody();
		BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		LogUtils.buildLogInfo(LOGGER, codParceiro, "previsaoEntrega", true);
		LancarPedido pedido = ResponseUtils.getGson().fromJson( JsonUtils.getJsonObject(requestBody, "PEDIDO"), LancarPedido.class);

		// The user is passed as null; only the partner and the order shape the forecast.
		NovoPedidoPersonalizacao novoPedidoPersonalizacao = new NovoPedidoPersonalizacao(null, codParceiro,null, dwfFacade);
		Timestamp previsao = novoPedidoPersonalizacao.previsaoEntrega(pedido);
		if (novoPedidoPersonalizacao.defaultResponse()) {
			ctx.setJsonResponse(ResponseUtils.buildReponse("PREVISAOENTREGA", ""));
		} else {
			ctx.setJsonResponse(ResponseUtils.buildReponse("PREVISAOENTREGA", previsao)); 
		}
		LogUtils.buildLogInfo(LOGGER, codParceiro, "previsaoEntrega", false);
	} catch (Exception e) {
		ResponseUtils.buildReponseError(LOGGER, "previsaoEntrega", ctx, e);
	} finally {
		JapeSession.close(hnd);
	}
}

/**
 * Renders report NURFE for note NUNOTA as a PDF and returns it as Base64 text.
 */
public void impressaoRelatorio(ServiceContext ctx) throws Exception {
	JdbcWrapper jdbcWrapper = null;
	JapeSession.SessionHandle hnd = null;
	EntityFacade dwfFacade = null;
	try {
		Map<String,Object> paramsRelatorio = new HashMap<>();
		dwfFacade = EntityFacadeFactory.getDWFFacade();
		jdbcWrapper = dwfFacade.getJdbcWrapper();
		hnd = JapeSession.open();
		// The JDBC session is opened explicitly here and closed in the finally block.
		jdbcWrapper.openSession();
		
		// Installs an AuthenticationInfo built from the fixed values shown on ctx and on the
		// current thread, then calls setupContext, before any report code runs.
		AuthenticationInfo authInfo = new AuthenticationInfo("SUP", BigDecimalUtil.ZERO_VALUE, BigDecimalUtil.ZERO_VALUE, new Integer(Integer.MAX_VALUE));
		ctx.setAutentication(authInfo);
		ctx.makeCurrent();
		authInfo.makeCurrent();
		setupContext(ctx);

		JsonObject requestBody = ctx.getJsonRequestBody();
		BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
		BigDecimal nurfe  = JsonUtils.getBigDecimal(requestBody, "NURFE");
		BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
		BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");

		// NUNOTA, NURFE and CODPARC are all required, and they are checked in that order.
		if(nuNota == null) {
			throw new MGEModelException("Por favor informe o nÃ¯Â¿Â½mero do pedido!");
		} else if (nurfe == null) {
			throw new MGEModelException("Por favor informe o nÃ¯Â¿Â½mero do relatÃ¯Â¿Â½rio!");
		} else if (codParceiro == null) {
			throw new MGEModelException("Por favor informe o parceiro!");
		} else {
			LogUtils.buildLogInfo(LOGGER, nurfe+"-"+nuNota, "impressaoRelatorio", true);
			DynamicVO pedidoVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNota);
			// The note's CODPARC must equal the requested partner, so a partner cannot print
			// another partner's note.
			if (codParceiro.compareTo(pedidoVO.asBigDecimal("CODPARC")) != 0) {
				throw new MGEModelException("Por favor informe um pedido vÃ¯Â¿Â½lido!");
			}
			
			JapeWrapper finConfigDAO = JapeFactory.dao("PecConfiguracaoPedidos");
    			DynamicVO finConfigVO = finConfigDAO.findByPK(new Object[]{BigDecimal.ONE});
    			// By default the report gets only NUNOTA. An extension with a non-default answer
    			// supplies the whole name/value parameter set instead, and NUNOTA is then not
    			// added automatically.
    			boolean defaultResponse = true;
    			if(finConfigVO != null) {
    			        BigDecimal codModulo = finConfigVO.asBigDecimal("CODMODULOLIST");
    				String className = finConfigVO.asString("CLASSNAMELIST");

        			if(codModulo != null && StringUtils.isNotEmpty(className)) {
        			    Map<String,Object> parametros = new HashMap<>();
        			    parametros.put("NUNOTA", nuNota);
        			    parametros.put("NURFE", nurfe);
        			    
        			    PecRequest request = new PecRequest(OrigemConfigEnum.DETALHE_OS, false, parametros);
        				PecContexto<PecParametroRelatorio> pecCtx = new PecContexto<>(request, codUsu, codParceiro, codContato);
  	      
        				PecFinanceiroAction action = new PecFinanceiroAction(className, codModulo, dwfFacade);
        				PecListResponse<PecParametroRelatorio> resp = action.parametrosRelatorio(pecCtx);
        				
        				defaultResponse = pecCtx.isDefaultResponse();
        				if(!defaultResponse) {
        				    for(PecParametroRelatorio param : resp.getContent()) {
        				        paramsRelatorio.put(param.getNome(), param.getValor());
        				    }
        				}
        			}
    			}
    			if(defaultResponse) {
    			    paramsRelatorio.put("NUNOTA", nuNota);
    			}

			byte[] relatorioPDF = RelatorioHelper.buildRelatorioFormatado(nurfe, paramsRelatorio);
			// Gson's toJson turns the Base64 string into a quoted JSON string literal, so the
			// value under impressaoRelatorio has to be parsed as JSON before it is decoded.
			String json = ResponseUtils.getGson().toJson(Base64.encodeBase64String(relatorioPDF));
			ctx.setJsonResponse(ResponseUtils.buildReponse("impressaoRelatorio", json));
			LogUtils.buildLogInfo(LOGGER, nurfe+"-"+nuNota, "impressaoRelatorio", false);
		}
	} catch (Exception e) {
		ResponseUtils.buildReponseError(LOGGER, "impressaoRelatorio", ctx, e);
	} finally {
		JdbcWrapper.closeSession(jdbcWrapper);
		JapeSession.close(hnd);
	}
}

/**
 * Lists the new-order form fields. It returns an empty list only when personalization gives a
 * non-default answer that hides the form.
 */
public void listarCamposLancamentoPedido(ServiceContext ctx) throws MGEModelException {

	JapeSession.SessionHandle hnd = null;
	try {
		LogUtils.buildLogInfo(LOGGER, "", "listarCamposLancamentoPedido", true);
		hnd = JapeSession.open();
		ControleUtils.verificacaoLicenca();
		JsonObject requestBody = ctx.getJsonRequestBody();
		BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
		BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");

		NovoPedidoPersonalizacao novoPedidoPersonalizacao = new NovoPedidoPersonalizacao(codUsu, codParceiro,codContato, EntityFacadeFactory.getDWFFacade());
		Boolean exibeFormulario = novoPedidoPersonalizacao.exibirFormulario();
		Boolean isDefaultResponse = novoPedidoPersonalizacao.defaultResponse();
		if (!exibeFormulario && !isDefaultResponse) {
			ctx.setJsonResponse(ResponseUtils.buildListReponse(new ArrayList<>()));
		} else {
			// The constructed helper is not kept; the static listar() call is made right after it.
			new CamposLancamentoPedidoHelper(codParceiro, codContato, codUsu);
			ctx.setJsonResponse(ResponseUtils.buildListReponse(CamposLancamentoPedidoHelper.listar()));
		}
		LogUtils.buildLogInfo(LOGGER, "", "listarCamposLancamentoPedido", false);
	} catch (Exception e) {
		ResponseUtils.buildReponseError(LOGGER, "listarCamposLancamentoPedido", ctx, e);
	} finally {
		JapeSession.close(hnd);
	}
}

/**
 * Returns the options of field CAMPO of entity ENTIDADE through an instance of
 * CamposLancamentoPedidoHelper built for the given partner, contact and user.
 */
public void listaOpcoesCampoLancamentoPedido(ServiceContext ctx) throws MGEModelException {
	JapeSession.SessionHandle hnd = null;

	try {
		hnd = JapeSession.open();
		EntityFacadeFactory.getDWFFacade();
		ControleUtils.verificacaoLicenca();
		JsonObject requestBody = ctx.getJsonRequestBody();
		BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
		BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
		String entidade = JsonUtils.getString(requestBody, "ENTIDADE");
		String campo = JsonUtils.getString(requestBody, "CAMPO");
		LogUtils.buildLogInfo(LOGGER, campo, "listaOpcoesCampoLancamentoPedido", true);
		CamposLancamentoPedidoHelper helper = new CamposLancamentoPedidoHelper(codParceiro, codContato, codUsu);
		ctx.setJsonResponse(ResponseUtils.buildListReponse(helper.opcoes(entidade, campo)));
		LogUtils.buildLogInfo(LOGGER, campo, "listaOpcoesCampoLancamentoPedido", false);
	} catch (Exception e) {
		ResponseUtils.buildReponseError(LOGGER, "listaOpcoesCampoLancamentoPedido", ctx, e);
	} finally {
		JapeSession.close(hnd);
	}
}

/**
 * Pages orders awaiting release. It requires CODPARC and an enabled release setting in
 * configuration 1 for that partner.
 */
public void listagemPedidosPedidosRealizados(ServiceContext ctx) throws MGEModelException {

	JapeSession.SessionHandle hnd = null;

	try {
		LogUtils.buildLogInfo(LOGGER, "", "listagemPedidosPedidosRealizados", true);
		hnd = JapeSession.open();
		EntityFacadeFactory.getDWFFacade();
		ControleUtils.verificacaoLicenca();
		JsonObject requestBody = ctx.getJsonRequestBody();
		int page = JsonUtils.getInt(requestBody, "PAGE");
		int size = JsonUtils.getInt(requestBody, "SIZE");
		BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");

		if(codParc == null) {
			throw new MGEModelException("Por favor informe o parceiro!");
		} else if (!PedidoHelper.usaLiberacaoPedidos(BigDecimal.ONE, codParc)) {
			throw new MGEModelException("A configuraÃ¯Â¿Â½Ã¯Â¿Â½o para \"Usa liberaÃ¯Â¿Â½Ã¯Â¿Â½o de pedidos\" nÃ¯Â¿Â½o foi ativada.");
		} else {
			ctx.setJsonResponse(ResponseUtils.buildReponse(PedidoHelper.listarPedidosPedidosRealizados(codParc, page, size)));
			LogUtils.buildLogInfo(LOGGER, "", "listagemPedidosPedidosRealizados", false);
		}
	} catch (Exception e) {
		ResponseUtils.buildReponseError(LOGGER, "listagemPedidosPedidosRealizados", ctx, e);
	} finally {
		JapeSession.close(hnd);
	}

}

/**
 * Approves a note and returns PedidoHelper's result under STATUS. CODPARC is not required here and
 * is passed to usaLiberacaoPedidos as read, possibly null.
 */
public void aprovarPedidoRealizado(ServiceContext ctx) throws MGEModelException {

	JapeSession.SessionHandle hnd = null;

	try {
		LogUtils.buildLogInfo(LOGGER, "", "aprovarPedidoRealizado", true);
		hnd = JapeSession.open();
		EntityFacadeFactory.getDWFFacade();
		ControleUtils.verificacaoLicenca();
		JsonObject requestBody = ctx.getJsonRequestBody();
		BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");

		if (nuNota == null) {
			throw new MGEModelException("Por favor informe o pedido.");
		} else if (!PedidoHelper.usaLiberacaoPedidos(BigDecimal.ONE, codParc)) {
			throw new MGEModelException("A configuraÃ¯Â¿Â½Ã¯Â¿Â½o para \"Usa liberaÃ¯Â¿Â½Ã¯Â¿Â½o de pedidos\" nÃ¯Â¿Â½o foi ativada.");
		} else {
			ctx.setJsonResponse(ResponseUtils.buildReponse("STATUS", PedidoHelper.aprovarPedido(nuNota)));
			LogUtils.buildLogInfo(LOGGER, nuNota, "aprovarPedidoRealizado", false);
		}
	} catch (Exception e) {
		ResponseUtils.buildReponseError(LOGGER, "aprovarPedidoRealizado", ctx, e);
	} finally {
		JapeSession.close(hnd);
	}
}

/**
 * Mirrors aprovarPedidoRealizado, but calls PedidoHelper.negarPedido.
 */
public void negarPedidoRealizado(ServiceContext ctx) throws MGEModelException {

	JapeSession.SessionHandle hnd = null;
	try {
		LogUtils.buildLogInfo(LOGGER, "", "negarPedidoRealizado", true);
		hnd = JapeSession.open();
		EntityFacadeFactory.getDWFFacade();
		ControleUtils.verificacaoLicenca();
		JsonObject requestBody = ctx.getJsonRequestBody();
		BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
		if (nuNota == null) {
			throw new MGEModelException("Por favor informe o pedido.");
		} else if (!PedidoHelper.usaLiberacaoPedidos(BigDecimal.ONE, codParc)) {
			throw new MGEModelException("A configuraÃ¯Â¿Â½Ã¯Â¿Â½o para \"Usa liberaÃ¯Â¿Â½Ã¯Â¿Â½o de pedidos\" nÃ¯Â¿Â½o foi ativada.");
		} else {
			ctx.setJsonResponse(ResponseUtils.buildReponse("STATUS", PedidoHelper.negarPedido(nuNota)));
			LogUtils.buildLogInfo(LOGGER, nuNota, "negarPedidoRealizado", false);
		}
	} catch (Exception e) {
		ResponseUtils.buildReponseError(LOGGER, "negarPedidoRealizado", ctx, e);
	} finally {
		JapeSession.close(hnd);
	}
}

/**
 * Tells the client whether the new-order form is configured.
 */
public void verificaConfiguracaoFormularioNovoPedido(ServiceContext ctx) throws MGEModelException {

	JapeSession.SessionHandle hnd = null;

	try {
		LogUtils.buildLogInfo(LOGGER, "", "verificaConfiguracaoFormularioNovoPedido", true);
		hnd = JapeSession.open();
		EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
		ControleUtils.verificacaoLicenca();
		JsonObject requestBody = ctx.getJsonRequestBody();
		BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
		BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
		BigDecimal codCfg = BigDecimal.ONE;

		NovoPedidoPersonalizacao personalizacao = new NovoPedidoPersonalizacao(codUsu, codParceiro, codContato, dwfFacade);
		Boolean exibirFormulario = personalizacao.exibirFormulario();
		// The personalization's answer is used unless it is the default one, in which case
		// configuration 1 decides through PedidoHelper.
		exibirFormulario = personalizacao.defaultResponse() ? PedidoHelper.formularioNovoPedidoConfigurado(codCfg) : exibirFormulario;
		ctx.setJsonResponse(ResponseUtils.buildReponse("FORMULARIOCONFIGURADO", exibirFormulario));
		LogUtils.buildLogInfo(LOGGER, null, "verificaConfiguracaoFormularioNovoPedido", false);
	} catch (Exception e) {
		ResponseUtils.buildReponseError(LOGGER, "verificaConfiguracaoFormularioNovoPedido", ctx, e);
	} finally {
		JapeSession.close(hnd);
	}
}

/**
 * Returns PedidoHelper.customConfig without reading the body or checking the license; with no
 * catch, any failure propagates to the caller.
 */
public void customConfig(ServiceContext ctx) throws Exception {

	JapeSession.SessionHandle hnd = null;
	try {
		LogUtils.buildLogInfo(LOGGER, "", "customConfig", true);
		hnd = JapeSession.open();
		ctx.setJsonResponse(ResponseUtils.buildReponse(PedidoHelper.customConfig()));
		LogUtils.buildLogInfo(LOGGER, null, "customConfig", false);
	} finally {
		JapeSession.close(hnd);
	}

}

/**
 * Prices a product for a given length through CalcularMetragemHelper and returns it under
 * VALORTOTAL.
 */
public void calcularMetragem(ServiceContext ctx) throws MGEModelException, LicencaException, Exception {

	JapeSession.SessionHandle hnd = null;
	try {
		hnd = JapeSession.open();
		ControleUtils.verificacaoLicenca();
		JsonObject requestBody = ctx.getJsonRequestBody();
		BigDecimal codProd = JsonUtils.getBigDecimal(requestBody, "CODPROD");
		BigDecimal metragem = JsonUtils.getBigDecimal(requestBody, "METRAGEM");
		BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
		BigDecimal codCtt = JsonUtils.getBigDecimal(requestBody, "CODCTT");
		BigDecimal valorTotal = CalcularMetragemHelper.calculaValorMetragem(codProd, codParc, metragem, codUsu, codCtt);
		ctx.setJsonResponse(ResponseUtils.buildReponse("VALORTOTAL", valorTotal));
	} catch (Exception e) {
		// Any failure is replaced by a generic MGEModelException("Erro") in the response, the
		// original exception is not passed on, and nothing is rethrown.
		ResponseUtils.buildReponseError(ctx, new MGEModelException("Erro"));
	} finally {
		JapeSession.close(hnd);
	}
}


}
