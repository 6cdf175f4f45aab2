/*
 * Handles saving a Chamado, listing a partner's tickets page by page, and recording feedback. Each
 * operation goes through static ChamadosHelper calls inside a JapeSession that is closed in
 * finally. Every method calls verificacaoLicenca before reading the body and converts exceptions
 * into error responses through ResponseUtils. salvarChamado also rethrows through
 * throwExceptionRollingBack, which depends on the SessionContext stored by setSessionContext.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.helper.ChamadosHelper;
import br.com.meldaria.code.pec.model.Chamado;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.modelcore.util.SPBeanUtils;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

public class PECChamadosSPBean extends BaseSPBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by the container through setSessionContext and read only by throwExceptionRollingBack.
	 */
	protected SessionContext context;

	private static final Logger LOGGER = new LogUtils(PECChamadosSPBean.class).getLogger();

	public void salvarChamado(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();

			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			Chamado chamado = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "CHAMADO"),
					Chamado.class);

			// Both checks run before the start log line, so a rejected request leaves no log entry
			// for salvarChamado.
			if (codParc == null) {
				throw new MGEModelException("Por favor informe o parceiro!");
			}

			if (chamado == null || StringUtils.isEmpty(chamado.getSituacao())) {
				throw new MGEModelException("Por favor informe o chamado");
			}

			LogUtils.buildLogInfo(LOGGER, codParc, "salvarChamado", true);

			ChamadosHelper.salvarChamado(codParc, chamado);

			// The success message is fixed text and is set only if salvarChamado on the helper
			// returns normally.
			ctx.setJsonResponse(ResponseUtils.buildReponse("mensagem", "Chamado salvo com sucesso!"));

			LogUtils.buildLogInfo(LOGGER, codParc, "salvarChamado", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "salvarChamado", ctx, e);
			// The error is written into the response and then rethrown with the stored context.
			// Unlike the other two methods, a failure here propagates to the caller, and the
			// finally block still closes the session.
			throwExceptionRollingBack(e);
		} finally {
			JapeSession.close(hnd);
		}
	}

	public void listarChamados(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();

			int page = JsonUtils.getInt(requestBody, "PAGE");
			int size = JsonUtils.getInt(requestBody, "SIZE");
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");

			// CODPARC is required here, while PAGE and SIZE are forwarded to the helper without
			// checks.
			if (codParc == null) {
				throw new MGEModelException("Por favor informe o parceiro!");
			}

			LogUtils.buildLogInfo(LOGGER, codParc, "listarChamados", true);

			ctx.setJsonResponse(ResponseUtils.buildReponse(ChamadosHelper.listaChamados(codParc, page, size)));

			LogUtils.buildLogInfo(LOGGER, codParc, "listarChamados", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "listarChamados", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

	public void feedback(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();

			// None of these three values is checked, so nulls reach ChamadosHelper.feedback as
			// they are.
			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			String descricao = JsonUtils.getString(requestBody, "DESCRICAO");

			LogUtils.buildLogInfo(LOGGER, codUsu, "feedback", true);
			
			ChamadosHelper.feedback(codUsu, codParc, descricao);
			
			// This response puts its text under the key "menssagem", not the "mensagem" key that
			// salvarChamado uses.
			ctx.setJsonResponse(ResponseUtils.buildReponse("menssagem", "Obrigado pelo feedback :)!"));
			
			LogUtils.buildLogInfo(LOGGER, codUsu, "feedback", false);
			
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "feedback", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}

	}

	/**
	 * Keeps the container-supplied context so that throwExceptionRollingBack can pass it to
	 * SPBeanUtils.
	 */
	@Override
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		this.context = ctx;
	}

	/**
	 * Overrides the base behavior to route through SPBeanUtils with this bean's own stored
	 * context.
	 */
	@Override
	protected void throwExceptionRollingBack(Throwable e) throws MGEModelException {
		SPBeanUtils.throwExceptionRollingBack(e, context);
	}

}
