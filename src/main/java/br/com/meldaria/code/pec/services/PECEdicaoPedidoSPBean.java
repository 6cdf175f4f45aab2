/*
 * Serves an order-editing screen over JSON. Each public method opens a Jape session, checks the
 * license, reads NUNOTA, CODUSU, CODPARC and CODCTT from the request body and rejects missing ones
 * with an MGEModelException. It then hands the work to a helper and writes the result into the
 * ServiceContext response, closing the session in finally. The four methods other than calcular
 * catch every exception and turn it into an error response without rethrowing. calcular applies
 * the edit inside execWithFakeTX, reads the recalculated header back and rethrows failures after
 * writing the error response. The static logger is the only state the methods share.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.formulario.CamposFormulario;
import br.com.meldaria.code.pec.helper.CamposLancamentoPedidoHelper;
import br.com.meldaria.code.pec.helper.EdicaoPedidosHelper;
import br.com.meldaria.code.pec.helper.ListarEdicaoPedidoHelper;
import br.com.meldaria.code.pec.helper.NotaHelper;
import br.com.meldaria.code.pec.helper.busca.BuscaHelper;
import br.com.meldaria.code.pec.helper.novopedido.ValidaLimiteVendaHelper;
import br.com.meldaria.code.pec.helper.novopedido.ValidaTitulosAtrasoHelper;
import br.com.meldaria.code.pec.helper.telas.NovoPedidoHelper;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.personalizacao.NovoPedidoPersonalizacao;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECEdicaoPedidoSPBean extends BaseSPBean implements SessionBean {

	private static final long serialVersionUID = 1L;
	/**
	 * Logger obtained through the LogUtils wrapper so every entry and exit log of this bean goes
	 * through the same configuration.
	 */
	private static final Logger LOGGER = new LogUtils(PECEdicaoPedidoSPBean.class).getLogger();

	/**
	 * Fetches the order header through the generic BuscaHelper search configured as
	 * CABECALHO_PEDIDO_EDICAO, with NUNOTA and CODPARC as mandatory filters so the lookup is
	 * limited to that partner's order.
	 */
	public void cabecalhoPedido(ServiceContext ctx) throws MGEModelException {
		JapeSession.SessionHandle hnd = null;
		try {

			LogUtils.buildLogInfo(LOGGER, "", "cabecalhoPedido", true);

			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();

			BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");

			// CODUSU and CODCTT go to BuscaHelper as injected auxiliary values, not as filters;
			// they are stored before validation, but a null in either throws below before the
			// search runs.
			Map<String, Object> auxilicarInject = new HashMap<String, Object>();

			auxilicarInject.put("CODUSU", codUsu);
			auxilicarInject.put("CODCTT", codContato);

			// The order of these checks decides which message the client sees when several fields
			// are missing at once.
			if (nuNota == null)
				throw new MGEModelException("Por favor informe o pedido.");

			if (codUsu == null)
				throw new MGEModelException("Informe o Usuario.");

			if (codParc == null)
				throw new MGEModelException("Informe o Parceiro.");

			if (codContato == null)
				throw new MGEModelException("Informe o Contato.");

			Filtro filtro = new Filtro();
			filtro.addFiltroObrigatorio("NUNOTA", nuNota, TipoCampoEnum.INTEIRO);
			filtro.addFiltroObrigatorio("CODPARC", codParc, TipoCampoEnum.INTEIRO);

			BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.CABECALHO_PEDIDO_EDICAO, filtro, false,
					auxilicarInject);

			ctx.setJsonResponse(ResponseUtils.buildReponse(buscaHelper.busca()));

			LogUtils.buildLogInfo(LOGGER, null, "cabecalhoPedido", false);

		} catch (Exception e) {
			// Errors become an error response and the method returns normally, so callers must
			// inspect the response rather than expect an exception.
			ResponseUtils.buildReponseError(LOGGER, "cabecalhoPedido", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * Lists the order's items through ListarEdicaoPedidoHelper, after confirming the order exists
	 * and belongs to the given partner.
	 */
	public void listarItens(ServiceContext ctx) throws MGEModelException {
		JapeSession.SessionHandle hnd = null;
		try {

			LogUtils.buildLogInfo(LOGGER, "", "listarItens", true);

			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();

			BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");

			if (nuNota == null)
				throw new MGEModelException("Por favor informe o pedido.");

			if (codParc == null)
				throw new MGEModelException("Informe o Parceiro.");

			if (codContato == null)
				throw new MGEModelException("Informe o Contato.");

			DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNota);
			// A missing order and an order of another partner give the same message; compareTo
			// ignores scale, so CODPARC 10 matches 10.00.
			if (notaVO == null || codParc.compareTo(notaVO.asBigDecimal("CODPARC")) != 0) {
				throw new MGEModelException("Pedido não encontrado!");
			}

			ListarEdicaoPedidoHelper listaEdicaoHelper = new ListarEdicaoPedidoHelper(nuNota, codParc, codContato);

			ctx.setJsonResponse(ResponseUtils.buildReponse(listaEdicaoHelper.listar()));

			LogUtils.buildLogInfo(LOGGER, null, "listarItens", false);

		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "listarItens", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * Returns, for each configured launch field, the order header's current value under that
	 * field's name together with its NuCampo; codParc and codContato are only checked for presence
	 * here.
	 */
	public void listarFitrosObrigatorios(ServiceContext ctx) throws MGEModelException {
		JapeSession.SessionHandle hnd = null;
		try {

			LogUtils.buildLogInfo(LOGGER, "", "listarFitrosObrigatorios", true);

			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();

			BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");

			if (nuNota == null)
				throw new MGEModelException("Por favor informe o pedido.");

			if (codParc == null)
				throw new MGEModelException("Informe o Parceiro.");

			if (codContato == null)
				throw new MGEModelException("Informe o Contato.");

			DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNota);

			// The helper's list is copied before iteration, so the loop never touches the list the
			// helper returned.
			List<CamposFormulario> filtros = new ArrayList<>(CamposLancamentoPedidoHelper.listar());
			ArrayList<KeyValueObject> valores = new ArrayList<KeyValueObject>();

			for (CamposFormulario filtro : filtros) {
				// The field name doubles as the CabecalhoNota property name, so each configured
				// field must match a header column for a value to come back.
				KeyValueObject valor = new KeyValueObject(filtro.getNomeCampo(), notaVO.getProperty(filtro.getNomeCampo()));
				valor.setNuCampo(filtro.getNuCampo());

				valores.add(valor);
			}

			ctx.setJsonResponse(ResponseUtils.buildListReponse(valores));

			LogUtils.buildLogInfo(LOGGER, null, "listarFitrosObrigatorios", false);

		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "listarFitrosObrigatorios", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * Persists the edited order through EdicaoPedidosHelper and answers only with NUNOTA.
	 */
	public void editar(ServiceContext ctx) throws MGEModelException {
		JapeSession.SessionHandle hnd = null;
		try {

			LogUtils.buildLogInfo(LOGGER, "", "editar", true);

			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();

			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codCtt = JsonUtils.getBigDecimal(requestBody, "CODCTT");
			BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
			// PEDIDO is mapped onto LancarPedido by the shared Gson instance; a null result is
			// rejected below with the items message.
			LancarPedido lancarPedido = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "PEDIDO"),
					LancarPedido.class);

			if (codUsu == null)
				throw new MGEModelException("Por favor informe o usuário.");

			if (codParc == null)
				throw new MGEModelException("Por favor informe o parceiro.");

			if (codCtt == null)
				throw new MGEModelException("Por favor informe o contato.");

			if (nuNota == null)
				throw new MGEModelException("Por favor informe o pedido.");

			if (lancarPedido == null)
				throw new MGEModelException("Informe os itens do pedido.");

			// The time window is checked before confirmation, so outside hours even a confirmed
			// order gets the time message.
			if (!NovoPedidoHelper.horarioPedidoValido()) {
				throw new MGEModelException("Horário para envio de pedido encerrado. Favor entrar em contato com a empresa.");
			}

			// Edits are accepted only while the order is unconfirmed.
			if (NotaHelper.notaConfirmada(nuNota)) {
				throw new MGEModelException("O Pedido só pode ser alterado antes da confirmação.");
			}

			EdicaoPedidosHelper.edicaoPedido(nuNota, lancarPedido, ctx);

			ctx.setJsonResponse(ResponseUtils.buildReponse("NUNOTA", nuNota));

			LogUtils.buildLogInfo(LOGGER, null, "editar", false);

		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "editar", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * Applies the submitted edit and answers with the recalculated totals plus advisory checks:
	 * VLRNOTA, VLRFRETE, PERMITEEDITAR, PREVISAOENTREGA, LIMITE and DEBITO. It does not check the
	 * time window or confirmation before editing; confirmation is reported through PERMITEEDITAR
	 * instead.
	 */
	public void calcular(ServiceContext ctx) throws MGEModelException {
		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbc = null;

		// The body is read before the try, so a failure while parsing here reaches the caller
		// without an error response and before any session is opened.
		JsonObject requestBody = ctx.getJsonRequestBody();

		BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
		BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
		BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
		BigDecimal codCtt = JsonUtils.getBigDecimal(requestBody, "CODCTT");
		LancarPedido pedido = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "PEDIDO"),
				LancarPedido.class);

		// Alias used inside the anonymous TXBlock, which can capture only final or effectively
		// final locals.
		final LancarPedido pedidoAux = pedido;

		try {

			LogUtils.buildLogInfo(LOGGER, codParc, "calcular", true);

			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();

			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfFacade.getJdbcWrapper();

			if (nuNota == null) {
				LogUtils.buildLogError(LOGGER, "Por favor informe o numero da nota!", null, "calcularImpostos");
				throw new MGEModelException("Por favor informe o numero a nota");
			}

			if (codUsu == null) {
				throw new MGEModelException("Por favor informe o usuário.");
			}

			if (codParc == null) {
				LogUtils.buildLogError(LOGGER, "Por favor informe o parceiro!", null, "calcular");
				throw new MGEModelException("Por favor informe o parceiro.");
			}

			if (codCtt == null) {
				throw new MGEModelException("Por favor informe o contato.");
			}

			if (pedido == null) {
				LogUtils.buildLogError(LOGGER, "Por favor informe o pedido!", null, "calcular");
				throw new MGEModelException("Por favor informe o pedido.");
			}

			// The block runs under the session's fake transaction; exceptions thrown inside may
			// come back wrapped, which is why the catch below looks at getCause.
			hnd.execWithFakeTX(new JapeSession.TXBlock() {

				@Override
				public void doWithTx() throws Exception {
					EdicaoPedidosHelper.edicaoPedido(nuNota, pedidoAux, ctx);

					// The header is reread after edicaoPedido so the values reflect the edit just
					// applied.
					DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNota);
					BigDecimal vlrFrete = notaVO.asBigDecimal("VLRFRETE");
					BigDecimal vlrNota = notaVO.asBigDecimal("VLRNOTA");

					Map<String, Object> response = new HashMap<String, Object>();

					response.put("VLRNOTA", vlrNota);
					// A null freight is reported as zero, while VLRNOTA is passed through as read.
					response.put("VLRFRETE", vlrFrete != null ? vlrFrete : BigDecimal.ZERO);
					// Confirmed order gives LimitePedido(false, message); otherwise
					// LimitePedido(true, null).
					response.put("PERMITEEDITAR", NotaHelper.notaConfirmada(nuNota) ? new ValidaLimiteVendaHelper.LimitePedido(false, "O Pedido só pode ser alterado antes da confirmação.") : new ValidaLimiteVendaHelper.LimitePedido(true, null));

					// Each advisory section has its own try so a failure falls back to a default
					// instead of losing the totals.
					try {
						NovoPedidoPersonalizacao novoPedidoPersonalizacao = new NovoPedidoPersonalizacao(codUsu, codParc,
								null, dwfFacade);

						Timestamp previsao = novoPedidoPersonalizacao.previsaoEntrega(pedidoAux);
						// When the customization reports defaultResponse, an empty string is sent
						// instead of the computed timestamp.
						response.put("PREVISAOENTREGA", novoPedidoPersonalizacao.defaultResponse() ? "" : previsao);

					} catch (Exception e) {
						response.put("PREVISAOENTREGA", "");
						e.printStackTrace();
					}

					try {

						ValidaLimiteVendaHelper validaLimiteVendaHelper = new ValidaLimiteVendaHelper(
								pedidoAux.getCodTipoVenda(), codUsu, codParc, codCtt);

						response.put("LIMITE", validaLimiteVendaHelper.valorValido(nuNota));

					} catch (Exception e) {
						// If the limit check fails, the order is reported as within the limit.
						response.put("LIMITE", new ValidaLimiteVendaHelper.LimitePedido(true, null));
					}

					try {

						ValidaTitulosAtrasoHelper validaTitulosAtrasoHelper = new ValidaTitulosAtrasoHelper(codUsu,
								codParc, codCtt);

						response.put("DEBITO", validaTitulosAtrasoHelper.validar());

					} catch (Exception e) {
						// If the overdue-title check fails, the partner is reported as having no
						// overdue titles.
						response.put("DEBITO", new ValidaTitulosAtrasoHelper.TituloAtraso(false, null));
					}

					LogUtils.buildLogInfo(LOGGER, nuNota, "calcular", false);
					// The response is set only when the whole block completes.
					ctx.setJsonResponse(ResponseUtils.buildReponse(response));
				}
			});

		} catch (Exception e) {
			try {
				// The wrapped cause is reported and rethrown when it is an Exception; otherwise
				// the exception itself is used.
				if (e.getCause() instanceof Exception) {
					ResponseUtils.buildReponseError(LOGGER, "calcular", ctx, (Exception) e.getCause());
					MGEModelException.throwMe((Exception) e.getCause());
				} else {
					ResponseUtils.buildReponseError(LOGGER, "calcular", ctx, e);
					MGEModelException.throwMe(e);
				}
			} catch (Exception exception) {
				// Anything thrown while reporting or rethrowing above is caught here, and the
				// original exception is reported and rethrown instead.
				ResponseUtils.buildReponseError(LOGGER, "calcular", ctx, e);
				MGEModelException.throwMe(e);
			}
		} finally {
			JapeSession.close(hnd);
		}
	}
}
