/*
 * Serves campaign listing and campaign detail requests. Input is read from the ServiceContext JSON
 * body and passed to ListCampaign or FindCampaign, each built over a new
 * SkwCampaignRepositoryImpl, and the built result is set as the JSON response. Both methods open a
 * JapeSession and close it in finally. Failures, including a missing campaign id, are caught and
 * reported through ResponseUtils.buildReponseError instead of propagating.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.skw.campaign.SkwCampaignRepositoryImpl;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.usecase.campaign.FindCampaign;
import io.codetec.pec.usecase.campaign.ListCampaign;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECCampaignSPBean extends BaseSPBean implements SessionBean {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = new LogUtils(PECBudgetSPBean.class).getLogger();

	public void listCampaign(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listCampaign", true);

			JsonObject requestBody = ctx.getJsonRequestBody();
			// Same "REQUEST" to SearchRequest mapping as the other list operations, so paging and
			// filter fields share one shape.
			SearchRequest request = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);

			SkwCampaignRepositoryImpl skwCampaignRepositoryImpl = new SkwCampaignRepositoryImpl();

			ListCampaign listCampaign = null;
			listCampaign = new ListCampaign(skwCampaignRepositoryImpl);

			ctx.setJsonResponse(ResponseUtils.buildReponse(listCampaign.listCampaign(request)));

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listCampaign", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "listCampaign", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}

	}

	public void findCampaignDetail(ServiceContext ctx) throws Exception {
		
		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();
			// Log lines and the error label use "campaignDetail" rather than the method name, so
			// searches in logs or error responses must use that label.
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "campaignDetail", true);
			JsonObject requestBody = ctx.getJsonRequestBody();

			// "CODCPA" is read as a BigDecimal. A missing value gives null, which the check below
			// rejects before any repository is created.
			BigDecimal campaignId = JsonUtils.getBigDecimal(requestBody, "CODCPA");
			
			if (campaignId == null) {
				throw new MGEModelException("Por favor informe o c\u00ef\u00bf\u00bddigo da campanha!");
			}
			
			SkwCampaignRepositoryImpl skwCampaignRepositoryImpl = new SkwCampaignRepositoryImpl();

			FindCampaign findCampaign = null;
			findCampaign = new FindCampaign(skwCampaignRepositoryImpl);

			// The detail lookup receives only the id. No other body fields are read for this
			// operation.
			ctx.setJsonResponse(ResponseUtils.buildReponse(findCampaign.findCampaignDetail(campaignId)));

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "campaignDetail", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "campaignDetail", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}
}
