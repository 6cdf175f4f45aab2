/*
 * Report operations over JSON: listing reports, checking whether a report has parameters, building
 * a report's form, listing the options of one form field, and generating the report file. Every
 * method follows the same sequence: open a JapeSession, log entry, check the licence, and read
 * keys such as ORIGEM, NURFE, CODCFG, CODPARC, CODCTT and CODUSU. It then delegates to
 * RelatorioHelper or RelatorioFormularioAdapter, answers through ResponseUtils, converts any
 * exception into an error response, and closes the session in finally. ORIGEM must name an
 * OrigemConfigEnum constant; otherwise valueOf throws and the call ends in an error response.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.formulario.relatorio.RelatorioFormularioAdapter;
import br.com.meldaria.code.pec.helper.RelatorioHelper;
import br.com.meldaria.code.pec.model.Relatorio;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.api.client.util.Base64;
import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECRelatoriosSPBean extends BaseSPBean implements SessionBean {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = new LogUtils(PECRelatoriosSPBean.class).getLogger();

	public PECRelatoriosSPBean() {

	}

	public void listar(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			LogUtils.buildLogInfo(LOGGER, "", "listar", true);

			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();

			OrigemConfigEnum origem = OrigemConfigEnum.valueOf(JsonUtils.getString(requestBody, "ORIGEM"));
			BigDecimal codConfiguracao = JsonUtils.getBigDecimal(requestBody, "CODCFG");
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codCtt = JsonUtils.getBigDecimal(requestBody, "CODCTT");
			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");

			// The user's report codes are fetched for every origin, but only the LISTA_RELATORIOS
			// branch passes them and the partner on to the helper.
			ArrayList<BigDecimal> relatoriosUsuario = RelatorioHelper.buscaRelatoriosUsuario(codUsu, codCtt, codParc);

			if (OrigemConfigEnum.LISTA_RELATORIOS.equals(origem)) {

				// A missing CODCFG falls back to configuration 1 in both branches. For example, a
				// request with no CODCFG lists the reports of configuration 1.
				ctx.setJsonResponse(ResponseUtils.buildListReponse(RelatorioHelper.listRelatorios(origem,
						codConfiguracao == null ? BigDecimal.ONE : codConfiguracao, codParc, relatoriosUsuario)));

			} else {

				ctx.setJsonResponse(ResponseUtils.buildListReponse(RelatorioHelper.listRelatorios(origem,
						codConfiguracao == null ? BigDecimal.ONE : codConfiguracao)));

			}

			LogUtils.buildLogInfo(LOGGER, "", "listar", false);

		} catch (Exception e) {

			ResponseUtils.buildReponseError(LOGGER, "listar", ctx, e);

		} finally {

			JapeSession.close(hnd);
		}

	}

	public void existeParamRelatorio(ServiceContext ctx) throws MGEModelException {

		JapeSession.SessionHandle hnd = null;

		try {

			LogUtils.buildLogInfo(LOGGER, "", "existeParamRelatorio", true);

			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();

			final JsonObject requestBody = ctx.getJsonRequestBody();

			BigDecimal nuRfe = JsonUtils.getBigDecimal(requestBody, "NURFE");
			OrigemConfigEnum origem = OrigemConfigEnum.valueOf(JsonUtils.getString(requestBody, "ORIGEM"));
			// The configuration is fixed at 1 here, and any CODCFG in the request is not read.
			BigDecimal codCfg = BigDecimal.ONE;

			// The helper decides by configuration, report number and origin, and the resulting
			// boolean is returned under the key EXISTEPARAM.
			Boolean existeParamRelatorio = RelatorioHelper.existeParamRelatorio(codCfg, nuRfe, origem);

			ctx.setJsonResponse(ResponseUtils.buildReponse("EXISTEPARAM", existeParamRelatorio));

			LogUtils.buildLogInfo(LOGGER, null, "existeParamRelatorio", false);

		} catch (Exception e) {

			ResponseUtils.buildReponseError(LOGGER, "existeParamRelatorio", ctx, e);

		} finally {

			JapeSession.close(hnd);
		}
	}

	public void campos(ServiceContext ctx) {
		
		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();

			LogUtils.buildLogInfo(LOGGER, "", "campos", true);

			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();
			
			BigDecimal nuRfe = JsonUtils.getBigDecimal(requestBody, "NURFE");
			OrigemConfigEnum origem = OrigemConfigEnum.valueOf(JsonUtils.getString(requestBody, "ORIGEM"));
			BigDecimal codConfiguracao = JsonUtils.getBigDecimal(requestBody, "CODCFG");
			BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
			BigDecimal codUsuario = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			
			// The adapter is built from the requester (user, partner, contact), the origin and the
			// report. The configuration is supplied only when the form is requested, and may be
			// null if CODCFG is absent.
			RelatorioFormularioAdapter adapter = new RelatorioFormularioAdapter(
					codUsuario, codParceiro, codContato, origem, nuRfe);
			
			ctx.setJsonResponse(ResponseUtils.buildListReponse(adapter.getFormulario(codConfiguracao)));

			LogUtils.buildLogInfo(LOGGER, "", "campos", false);

		} catch (Exception e) {

			ResponseUtils.buildReponseError(LOGGER, "campos", ctx, e);

		} finally {

			JapeSession.close(hnd);
		}
	}

	public void opcoesCampos(ServiceContext ctx) {
		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();

			LogUtils.buildLogInfo(LOGGER, "", "opcoesCampos", true);

			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();
			
			BigDecimal nuRfe = JsonUtils.getBigDecimal(requestBody, "NURFE");
			OrigemConfigEnum origem = OrigemConfigEnum.valueOf(JsonUtils.getString(requestBody, "ORIGEM"));
			String entidade = JsonUtils.getString(requestBody, "ENTIDADE");
			String campo = JsonUtils.getString(requestBody, "CAMPO");
			
			BigDecimal codConfiguracao = JsonUtils.getBigDecimal(requestBody, "CODCFG");
			BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
			BigDecimal codUsuario = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			
			RelatorioFormularioAdapter adapter = new RelatorioFormularioAdapter(
					codUsuario, codParceiro, codContato, origem, nuRfe);
			
			// Options are resolved for a single ENTIDADE and CAMPO pair within the chosen
			// configuration, using an adapter built the same way as in campos.
			ctx.setJsonResponse(ResponseUtils.buildListReponse(adapter.getOpcoes(
					codConfiguracao, entidade, campo)));

			LogUtils.buildLogInfo(LOGGER, "", "opcoesCampos", false);

		} catch (Exception e) {

			ResponseUtils.buildReponseError(LOGGER, "opcoesCampos", ctx, e);

		} finally {

			JapeSession.close(hnd);
		}
	}

	public void gerarRelatorio(ServiceContext ctx) throws MGEModelException {

		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();

			LogUtils.buildLogInfo(LOGGER, "", "gerarRelatorio", true);

			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();

			// The report description arrives as a nested RELATORIO object and is mapped onto
			// Relatorio with the shared Gson instance from ResponseUtils.
			Relatorio relatorio = ResponseUtils.getGson().fromJson(requestBody.getAsJsonObject("RELATORIO"),
					Relatorio.class);
			
			BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
			BigDecimal codUsuario = JsonUtils.getBigDecimal(requestBody, "CODUSU");

			// Report number, configuration and origin are required and checked in this order. The
			// partner, contact and user keys are passed on as read, without checks.
			if (relatorio.getNuRfe() == null) {

				throw new MGEModelException("Informe o Relatório");
			}

			if (relatorio.getCodCfg() == null) {

				throw new MGEModelException("Informe a Configuração");
			}

			if (relatorio.getOrigem() == null) {

				throw new MGEModelException("Informa a Origem");
			}

			byte[] bytesRelatorio = RelatorioHelper.geracaoRelatorio(
					codUsuario, codParceiro, codContato, relatorio);

			// The bytes are Base64-encoded, then serialized by Gson as a JSON string, so the value
			// under the key relatorio is the Base64 text wrapped in quotes.
			String json = ResponseUtils.getGson().toJson(Base64.encodeBase64String(bytesRelatorio));

			ctx.setJsonResponse(ResponseUtils.buildReponse("relatorio", json));

			LogUtils.buildLogInfo(LOGGER, "", "gerarRelatorio", false);

		} catch (Exception e) {

			// The no-pages case is recognised by text in the cause two levels down. If the cause
			// chain is shorter, the resulting NullPointerException falls into the inner catch,
			// which reports the original exception in the usual way.
			try {
				
				// Relatório sem páginas é sinalizado ao cliente com um marcador próprio
				if (e.getCause().getCause().toString().contains("Nenhuma página a apresentar")) {
					ResponseUtils.buildReponseError(LOGGER, "gerarRelatorio", ctx, e);
					
					// This call comes after buildReponseError, so the last response set is the
					// [SEM_PAGINA] marker under the key erro.
					ctx.setJsonResponse(ResponseUtils.buildReponse("erro", "[SEM_PAGINA]"));
				} else {
					ResponseUtils.buildReponseError(LOGGER, "gerarRelatorio", ctx, e);
				}
				
			} catch (Exception e2) {

				ResponseUtils.buildReponseError(LOGGER, "gerarRelatorio", ctx, e);
			}
		
		} finally {

			// Closes the session on success and on every handled failure, including the no-pages
			// path.
			JapeSession.close(hnd);
		}
	}
}
