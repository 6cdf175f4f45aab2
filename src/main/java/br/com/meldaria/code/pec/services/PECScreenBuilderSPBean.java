/*
 * Exposes screen-builder services as session-bean methods that each take a ServiceContext, read
 * its JSON request body and set a JSON response or error on the same context. Every method opens a
 * JapeSession, checks the license, logs entry and requires a partner on the current PecAuth. It
 * then runs a ListScreenBuilder or SaveScreenBuilder use case over a repository. Except
 * listFormFields, which goes straight to the Skw repository, each method first tries the Custom
 * repository and repeats the same call on the Skw one when CustomDefaultResponseException is
 * thrown. Failures are written to the response by ResponseUtils.buildReponseError, and the session
 * is closed in finally.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.screenbuilder.CustomScreenBuilderRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.screenbuilder.SkwScreenBuilderRepositoryImpl;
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

import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderSave;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.usecase.screenbuilder.ListScreenBuilder;
import io.codetec.pec.usecase.screenbuilder.SaveScreenBuilder;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

/**
 * Declares no instance fields; each call builds its own repositories and use case, so the methods
 * do not depend on the order they are called in.
 */
public class PECScreenBuilderSPBean extends BaseSPBean implements SessionBean {
	
	/**
	 * Shared by all four methods for the entry and exit info logs and for error reporting.
	 */
	private static final Logger LOGGER = new LogUtils(PECScreenBuilderSPBean.class).getLogger();

	/***
	 * Objetivo: serviço para devolver os campos de uma tela
	 * 
	 * @param ctx
	 * @throws Exception
	 */
	public void listFormFields(ServiceContext ctx) throws Exception {

		// Declared outside the try so finally can close it; it stays null if JapeSession.open
		// throws.
		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			// The flag is true on entry and false on the closing call, which runs only when
			// nothing was thrown; on failure, reporting is left to buildReponseError.
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listFormFields", true);

			// Checked before the body is read, so a request without a partner gets an error
			// response and no repository is created.
			if (PecAuth.getCurrent().getIdPartner() == null) {
				throw new MGEModelException("Por favor informe o parceiro!");
			}

			final JsonObject requestBody = ctx.getJsonRequestBody();
			// The ID value goes to the use case unchecked; a missing ID is not rejected here.
			final BigDecimal id = JsonUtils.getBigDecimal(requestBody, "ID");

			// Only the Skw repository is used; there is no Custom attempt or fallback in this
			// method.
			final SkwScreenBuilderRepositoryImpl screenBuilderRepositoryImpl = new SkwScreenBuilderRepositoryImpl();

			final ListScreenBuilder listFormFields = new ListScreenBuilder(screenBuilderRepositoryImpl);

			// List results are wrapped with buildListReponse, while save and listData use
			// buildReponse.
			ctx.setJsonResponse(ResponseUtils.buildListReponse(listFormFields.listFormFields(id)));

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listFormFields", false);

		} catch (Exception e) {

			ResponseUtils.buildReponseError(LOGGER, "listFormFields", ctx, e);

		} finally {
			// Runs both after success and after the error has been written to the response.
			JapeSession.close(hnd);
		}
	}

	/***
	 * Objetivo: serviço para devolver as opções de um campo de uma tela
	 * 
	 * @param ctx
	 * @throws Exception
	 */
	public void listFormFieldOptions(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listFormFieldOptions", true);

			if (PecAuth.getCurrent().getIdPartner() == null) {
				throw new MGEModelException("Por favor informe o parceiro!");
			}

			final JsonObject requestBody = ctx.getJsonRequestBody();
			final BigDecimal id = JsonUtils.getBigDecimal(requestBody, "ID");
			final BigDecimal idField = JsonUtils.getBigDecimal(requestBody, "IDFIELD");

			final CustomScreenBuilderRepositoryImpl customScreenBuilderRepositoryImpl = new CustomScreenBuilderRepositoryImpl();
			final SkwScreenBuilderRepositoryImpl skwScreenBuilderRepositoryImpl = new SkwScreenBuilderRepositoryImpl();
			
			ListScreenBuilder listFormFields = null;
			
			// If listOptions throws CustomDefaultResponseException, setJsonResponse has not yet
			// run because the exception comes from evaluating its argument, so the Skw retry
			// writes the only response; any other exception skips the fallback and goes to the
			// outer catch.
			try {
				listFormFields = new ListScreenBuilder(customScreenBuilderRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildListReponse(listFormFields.listOptions(id, idField)));
			} catch (CustomDefaultResponseException e) {
				// A CustomDefaultResponseException from this retry is not caught again here.
				listFormFields = new ListScreenBuilder(skwScreenBuilderRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildListReponse(listFormFields.listOptions(id, idField)));
			}

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listFormFieldOptions", false);

		} catch (Exception e) {

			ResponseUtils.buildReponseError(LOGGER, "listFormFieldOptions", ctx, e);

		} finally {
			JapeSession.close(hnd);
		}
	}

	/***
	 * Objetivo: serviço para salvar os valores de uma tela
	 * 
	 * @param ctx
	 * @throws Exception
	 */
	public void save(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "save", true);

			if (PecAuth.getCurrent().getIdPartner() == null) {
				throw new MGEModelException("Por favor informe o parceiro!");
			}

			final JsonObject requestBody = ctx.getJsonRequestBody();
			// REQUEST is mapped onto ScreenBuilderSave with the shared Gson from ResponseUtils.
			final ScreenBuilderSave save = ResponseUtils.getGson()
					.fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), ScreenBuilderSave.class);
			// A null mapping result is rejected before any repository is built.
			if (save == null) {
				throw new MGEModelException("Por favor informe os valores do formulário!");
			}

			final CustomScreenBuilderRepositoryImpl customScreenBuilderRepositoryImpl = new CustomScreenBuilderRepositoryImpl();
			final SkwScreenBuilderRepositoryImpl skwScreenBuilderRepositoryImpl = new SkwScreenBuilderRepositoryImpl();
			
			SaveScreenBuilder saveScreenBuilder = null;
			
			try {
				saveScreenBuilder = new SaveScreenBuilder(customScreenBuilderRepositoryImpl);
				// The entity's own id is passed alongside the entity, and the same pair is reused
				// in the Skw retry.
				ctx.setJsonResponse(ResponseUtils.buildReponse(saveScreenBuilder.save(save.getId(), save)));
			} catch (CustomDefaultResponseException e) {
				saveScreenBuilder = new SaveScreenBuilder(skwScreenBuilderRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildReponse(saveScreenBuilder.save(save.getId(), save)));
			}

			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "save", false);

		} catch (Exception e) {

			ResponseUtils.buildReponseError(LOGGER, "save", ctx, e);

		} finally {

			JapeSession.close(hnd);

		}
	}

	/***
	 * Objetivo: listar dados de uma tela
	 * 
	 * @param ctx
	 * @throws Exception
	 */
	public void listData(ServiceContext ctx) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listData", true);

			if (PecAuth.getCurrent().getIdPartner() == null) {
				throw new MGEModelException("Por favor informe o parceiro!");
			}

			final JsonObject requestBody = ctx.getJsonRequestBody();

			final BigDecimal id = JsonUtils.getBigDecimal(requestBody, "ID");

			// Unlike save, a null SearchRequest is not rejected and is passed on to listData as
			// is.
			final SearchRequest searchRequest = ResponseUtils.getGson()
					.fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);

			final SkwScreenBuilderRepositoryImpl screenBuilderRepositoryImpl = new SkwScreenBuilderRepositoryImpl();
			final CustomScreenBuilderRepositoryImpl customScreenBuilderRepositoryImpl = new CustomScreenBuilderRepositoryImpl();

			ListScreenBuilder listData = null;
			
			try {
				// Same Custom-first, Skw-on-CustomDefaultResponseException order as the other
				// methods, with the same id and search request in both attempts.
				listData = new ListScreenBuilder(customScreenBuilderRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildReponse(listData.listData(id, searchRequest)));
			} catch (CustomDefaultResponseException e) {
				listData = new ListScreenBuilder(screenBuilderRepositoryImpl);
				ctx.setJsonResponse(ResponseUtils.buildReponse(listData.listData(id, searchRequest)));
			}
			
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listData", false);

		} catch (Exception e) {

			ResponseUtils.buildReponseError(LOGGER, "listData", ctx, e);

		} finally {

			JapeSession.close(hnd);

		}

	}

}
