/*
 * Two remote service calls return screen configuration for a grid, each keyed by the request's
 * ORIGEM, which must be an OrigemConfigEnum name, and NOMEPK. Both calls follow one frame. They
 * open a Jape session, call ControleUtils.verificacaoLicenca, read the JSON body, write a response
 * on the ServiceContext, and hand any exception to ResponseUtils.buildReponseError; finally closes
 * the session either way. configGrade assembles a flat list of dynamic fields itself, while
 * configuracao delegates the whole result to a TelaConfiguracao chosen per origin.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.CamposDinamicosHelper;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.code.pec.model.CampoDinamico;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.telas.DefaultConfiguracao;
import br.com.meldaria.code.pec.telas.DetalheOrcamentoConfiguracao;
import br.com.meldaria.code.pec.telas.DetalhePedidoConfiguracao;
import br.com.meldaria.code.pec.telas.FichaTecnicaConfiguracao;
import br.com.meldaria.code.pec.telas.FinanceiroConfiguracao;
import br.com.meldaria.code.pec.telas.MeusPedidosConfiguracao;
import br.com.meldaria.code.pec.telas.NovoPedidoConfiguracao;
import br.com.meldaria.code.pec.telas.OrcamentoConfiguracao;
import br.com.meldaria.code.pec.telas.OrdemServicoConfiguracao;
import br.com.meldaria.code.pec.telas.TelaConfiguracao;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.core.JapeSession.SessionHandle;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECGradeSPBean extends BaseSPBean implements SessionBean {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = new LogUtils(PECGradeSPBean.class).getLogger();

	/**
	 * The fields come from CamposDinamicosHelper: all of them from getCampos, or only the subset
	 * from getCamposiFiltrosAndOpcoes when FILTROOPCOES is true. Any CampoDinamicoInject entries
	 * registered for the origin are then appended before the list is serialized.
	 */
	public void configGrade(ServiceContext ctx) throws Exception {
		SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();
			JsonObject requestBody = ctx.getJsonRequestBody();

			String origem = JsonUtils.getString(requestBody, "ORIGEM");
			String nomePk = JsonUtils.getString(requestBody, "NOMEPK");
			BigDecimal codConfiguracao = JsonUtils.getBigDecimal(requestBody, "CODCFG");
			Boolean onlyFiltrosEOpcoes = JsonUtils.getBoolean(requestBody, "FILTROOPCOES");

			// A missing or empty ORIGEM or NOMEPK ends the call without setting any response, and
			// the finally block still closes the session.
			if (StringUtils.isEmpty(origem) || StringUtils.isEmpty(nomePk))
				return;

			LogUtils.buildLogInfo(LOGGER, origem, "configGrade", true);

			// valueOf throws for a name that is not an enum constant, and the catch below turns
			// that into an error response. NOMEPK is passed as a one-element list.
			CamposDinamicosHelper camposDinamicosHelper = new CamposDinamicosHelper(OrigemConfigEnum.valueOf(origem),
					new ArrayList<String>(Arrays.asList(nomePk)), codConfiguracao);
			Collection<CampoDinamico> camposColl = onlyFiltrosEOpcoes
					? camposDinamicosHelper.getCamposiFiltrosAndOpcoes()
					: camposDinamicosHelper.getCampos();

			// The registry is read with the constant's toString. An origin with nothing registered
			// yields null, which the check below treats as nothing to add.
			List<CampoDinamicoInject> campoDinamicoInjects = CamposInjectsHelper.mapCamposDinamicosInject
					.get(OrigemConfigEnum.valueOf(origem).toString());

			if (campoDinamicoInjects != null) {
				for (CampoDinamicoInject campoDinamicoInject : campoDinamicoInjects) {
					// Injected fields are added to the same collection the helper returned, so
					// they appear in the one list sent back.
					camposColl.add(campoDinamicoInject.getCampoDinamico());
				}
			}

			ctx.setJsonResponse(ResponseUtils.buildListReponse(new ArrayList<>(camposColl)));
			LogUtils.buildLogInfo(LOGGER, origem, "configGrade", false);
		} catch (Exception e) {
			// The catch body does not rethrow; the failure goes to buildReponseError together with
			// the ServiceContext and the label "configGrade".
			ResponseUtils.buildReponseError(LOGGER, "configGrade", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * Takes the same inputs as configGrade, but the payload is whatever the selected
	 * TelaConfiguracao builds. FILTROOPCOES is passed on to that object rather than used here to
	 * pick fields.
	 */
	public void configuracao(ServiceContext ctx) throws Exception {
		SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();
			JsonObject requestBody = ctx.getJsonRequestBody();

			String origem = JsonUtils.getString(requestBody, "ORIGEM");
			String nomePk = JsonUtils.getString(requestBody, "NOMEPK");
			BigDecimal codConfiguracao = JsonUtils.getBigDecimal(requestBody, "CODCFG");
			Boolean onlyFiltrosEOpcoes = JsonUtils.getBoolean(requestBody, "FILTROOPCOES");

			if (StringUtils.isEmpty(origem) || StringUtils.isEmpty(nomePk)) {
				return;
			}

			OrigemConfigEnum origemConfig = OrigemConfigEnum.valueOf(origem);
			TelaConfiguracao telaConfiguracao = null;

			// Eight origins have a dedicated configuration class, and every other OrigemConfigEnum
			// constant falls to DefaultConfiguracao, which alone receives CODCFG. For example,
			// ORIGEM = LISTA_FINANCEIRO selects FinanceiroConfiguracao, and CODCFG is ignored.
			switch (origemConfig) {
			case LISTA_PEDIDO:
				telaConfiguracao = new MeusPedidosConfiguracao();
				break;
			case NOVO_PEDIDO:
				// Only NOVO_PEDIDO reads these three extra request fields and hands them to its
				// configuration's constructor.
				BigDecimal currentCodParc = JsonUtils.getBigDecimal(requestBody, "CURRENTCODPARC");
				BigDecimal currentCodCtt = JsonUtils.getBigDecimal(requestBody, "CURRENTCODCONTATO");
				BigDecimal currentCodUsu = JsonUtils.getBigDecimal(requestBody, "CURRENTCODUSU");
				telaConfiguracao = new NovoPedidoConfiguracao(currentCodParc, currentCodCtt, currentCodUsu);
				break;
			case LISTA_FINANCEIRO:
				telaConfiguracao = new FinanceiroConfiguracao();
				break;
			case FICHA_TECNICA:
				telaConfiguracao = new FichaTecnicaConfiguracao();
				break;
			case LISTA_OS:
				telaConfiguracao = new OrdemServicoConfiguracao();
				break;
			case DETALHE_PEDIDO:
				telaConfiguracao = new DetalhePedidoConfiguracao();
				break;
			case DETALHE_ORCAMENTO:
				telaConfiguracao = new DetalheOrcamentoConfiguracao();
				break;
			case LISTA_ORCAMENTO:
				telaConfiguracao = new OrcamentoConfiguracao();
				break;
			default:
				telaConfiguracao = new DefaultConfiguracao(origemConfig, codConfiguracao);
				break;
			}

			// The flag is set after the switch, so every branch, including the default, gets it
			// before build runs.
			telaConfiguracao.setListaSomenteFiltrosOpcoes(onlyFiltrosEOpcoes);
			ctx.setJsonResponse(ResponseUtils.buildReponse(telaConfiguracao.build()));
			LogUtils.buildLogInfo(LOGGER, origem, "get", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "get", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}
}
