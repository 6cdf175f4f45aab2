/*
 * Serves the technical-sheet endpoints. listarFichas requires a partner code, forces the mandatory
 * USAPEC = "S" filter onto the caller's filter, and pages the results through BuscaHelper with the
 * technical-sheet origin. customConfig returns FichaTecnicaHelper's custom configuration. Both
 * methods open a JapeSession and close it in finally, but only listarFichas checks the license and
 * converts errors into an error response.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.helper.FichaTecnicaHelper;
import br.com.meldaria.code.pec.helper.busca.BuscaHelper;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

/**
 * EJB Stateless: PECFichaTecnicaS
 */
public class PECFichaTecnicaSPBean extends BaseSPBean implements SessionBean {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = new LogUtils(PECFichaTecnicaSPBean.class).getLogger();

	/**
	 * API para buscar uma lista paginada de fichas técnicas
	 */
	public void listarFichas(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();
			// Entry is logged before the license check, so a license failure still has an entry
			// line.
			LogUtils.buildLogInfo(LOGGER, "", "listarFichas", true);

			ControleUtils.verificacaoLicenca();

			JsonObject requestBody = ctx.getJsonRequestBody();
			int page = JsonUtils.getInt(requestBody, "PAGE");
			int size = JsonUtils.getInt(requestBody, "SIZE");
			// ISMOBILE is read as a Boolean object and passed to BuscaHelper without a null check.
			Boolean isMobile = JsonUtils.getBoolean(requestBody, "ISMOBILE");
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			Filtro filtro = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "FILTRO"), Filtro.class);

			// CODPARC is required: a missing value raises a model exception that the catch turns
			// into an error response.
			if (codParc == null) throw new MGEModelException("Por favor informe o parceiro!");

			// Replaces an absent FILTRO with an empty Filtro so that the mandatory filter below
			// always has an object to attach to.
			if (filtro == null) filtro = new Filtro();

			// Every search is therefore narrowed to records whose USAPEC text field equals "S",
			// whatever filters the caller sent.
			filtro.addFiltroObrigatorio("USAPEC", "S", TipoCampoEnum.TEXTO);

			BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.FICHA_TECNICA, filtro, isMobile);

			// page and size go unchanged from the body into busca.
			ctx.setJsonResponse(ResponseUtils.buildReponse(buscaHelper.busca(page, size)));
			LogUtils.buildLogInfo(LOGGER, "", "listarFichas", false);

		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "listarFichas", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * API para buscar todas as configurações custom relacionadas à ficha técnica
	 */
	public void customConfig(ServiceContext ctx) throws Exception {

		// Performs no license check and has no catch, so any exception propagates to the caller;
		// the session is still closed in finally.
		JapeSession.SessionHandle hnd = null;

		try {
			LogUtils.buildLogInfo(LOGGER, "", "customConfig", true);
			hnd = JapeSession.open();

			ctx.setJsonResponse(ResponseUtils.buildReponse(FichaTecnicaHelper.customConfig()));
			LogUtils.buildLogInfo(LOGGER, null, "customConfig", false);

		} finally {
			JapeSession.close(hnd);
		}
	}

}
