/*
 * Implements the product-catalog services as a session bean. Each method reads fields from the
 * JSON request in the ServiceContext, validates the required codes, calls a helper and writes the
 * helper's result back as the JSON response. Most methods open a JapeSession first, check the
 * license, and close the session in finally. Failures are usually caught and turned into an error
 * response through ResponseUtils instead of propagating. Each method calls LogUtils.buildLogInfo
 * with true near its start and with false once the response is set, so an error skips the second
 * call.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.helper.ProdutoHelper;
import br.com.meldaria.code.pec.helper.busca.FiltroAvancadoHelper;
import br.com.meldaria.code.pec.helper.produtos.ListarProdutosHelper;
import br.com.meldaria.code.pec.helper.telas.NovoPedidoHelper;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.model.Produto;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.PageResponse;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.SWRepositoryUtils;
import br.com.meldaria.util.troubleshooting.SKError;
import br.com.meldaria.util.troubleshooting.TSLevel;
import br.com.meldaria.ws.ServiceContext;

import com.google.api.client.util.Base64;
import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECProdutosSPBean extends BaseSPBean implements SessionBean {

	private static final Logger LOGGER = new LogUtils(PECProdutosSPBean.class).getLogger();
	private static final long serialVersionUID = 1L;

	/**
	 * Returns the advanced-search filter list from FiltroAvancadoHelper, copied into an ArrayList
	 * for buildListReponse. The request body is read but ignored, so every payload gets the same
	 * list.
	 */
	public void filtros(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			LogUtils.buildLogInfo(LOGGER, "", "filtros", true);
			ControleUtils.verificacaoLicenca();

			@SuppressWarnings("unused")
			final JsonObject requestBody = ctx.getJsonRequestBody();

			ctx.setJsonResponse(ResponseUtils.buildListReponse(new ArrayList<>(FiltroAvancadoHelper.listar())));

			LogUtils.buildLogInfo(LOGGER, "", "filtros", false);
		} catch (Exception exception) {
			ResponseUtils.buildReponseError(LOGGER, "filtros", ctx, exception);
		} finally {
			JapeSession.close(hnd);

		}
	}

	/**
	 * Pages the product list for a partner. Only CODPARC is mandatory; CODCTT, CODUSU, ISMOBILE
	 * and FILTRO go to ListarProdutosHelper unchecked. The helper receives the same DWF facade
	 * whose JdbcWrapper this method takes and later closes.
	 */
	public void listar(ServiceContext ctx) {
		JapeSession.SessionHandle hnd = null;

		JdbcWrapper jdbc = null;

		try {
			hnd = JapeSession.open();

			final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

			jdbc = dwfFacade.getJdbcWrapper();

			ControleUtils.verificacaoLicenca();

			final JsonObject requestBody = ctx.getJsonRequestBody();

			int page = JsonUtils.getInt(requestBody, "PAGE");

			int size = JsonUtils.getInt(requestBody, "SIZE");

			BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");

			BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");

			BigDecimal codUsuario = JsonUtils.getBigDecimal(requestBody, "CODUSU");

			Boolean isMobile = JsonUtils.getBoolean(requestBody, "ISMOBILE");

			// This log runs before the null check below, so codParceiro may still be null here.
			LogUtils.buildLogInfo(LOGGER, codParceiro, "listar", true);

			final Filtro filtro = ResponseUtils.getGson()
					.fromJson(JsonUtils.getJsonObject(requestBody, "FILTRO"), Filtro.class);

			if (codParceiro == null)
				throw new MGEModelException("Por favor informe o parceiro!");

			ListarProdutosHelper listarHelper = new ListarProdutosHelper(codUsuario, codParceiro, codContato, filtro,
					isMobile);

			ctx.setJsonResponse(ResponseUtils.buildReponse(listarHelper.listar(page, size, dwfFacade)));

			LogUtils.buildLogInfo(LOGGER, "", "listar", false);
		} catch (Exception exception) {
			ResponseUtils.buildReponseError(LOGGER, "listar", ctx, exception);
		} finally {
			JapeSession.close(hnd);

			// This is the only method here that takes a JdbcWrapper from the facade. It is
			// released after the Jape session, even when the helper fails.
			JdbcWrapper.closeSession(jdbc);
		}
	}

	/**
	 * Lists stocked products for a partner and contact, both mandatory. Unlike the other methods,
	 * the outer try has no catch. A missing CODPARC or CODCTT, a failed license check or a parse
	 * error leaves the method as an exception instead of becoming an error response. Only failures
	 * inside the Runnable are written into the response.
	 */
	public void listarProdutosEstoque(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			LogUtils.buildLogInfo(LOGGER, "", "listarProdutosEstoque", true);
			ControleUtils.verificacaoLicenca();

			final JsonObject requestBody = ctx.getJsonRequestBody();

			int page = JsonUtils.getInt(requestBody, "PAGE");

			int size = JsonUtils.getInt(requestBody, "SIZE");

			final BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");

			final BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");

			final Filtro filtro = ResponseUtils.getGson()
					.fromJson(JsonUtils.getJsonObject(requestBody, "FILTRO"), Filtro.class);

			if (codParc == null || codContato == null)
				throw new MGEModelException("Por favor informe o parceiro/contato!");

			// The Runnable wraps the helper call together with its own error handling. It captures
			// ctx, filtro, page and size from this frame.
			Runnable executor = new Runnable() {
				@Override
				public void run() {
					try {
						PageResponse<Produto> produtos = ProdutoHelper.listarProdutosEstoque(codParc, codContato,
								filtro, page, size);
						ctx.setJsonResponse(ResponseUtils.buildReponse(produtos));
					} catch (Exception e) {
						ResponseUtils.buildReponseError(LOGGER, "listarProdutosEstoque", ctx, e);
					}
				}
			};

			// run() is called directly rather than on a new thread. The listing therefore finishes
			// before the end log and before finally closes the session.
			executor.run();

			LogUtils.buildLogInfo(LOGGER, "", "listarProdutosEstoque", false);
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * Checks stock for the items of the order sent as PEDIDO. CODPARC must be present, but only
	 * the deserialized LancarPedido reaches verificarEstoqueProdutosPedido; the partner code
	 * itself is not passed on.
	 */
	public void verificarProdutosEstoque(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			LogUtils.buildLogInfo(LOGGER, "", "verificarProdutosEstoque", true);
			ControleUtils.verificacaoLicenca();

			final JsonObject requestBody = ctx.getJsonRequestBody();

			final BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");

			final LancarPedido pedido = ResponseUtils.getGson()
					.fromJson(JsonUtils.getJsonObject(requestBody, "PEDIDO"), LancarPedido.class);

			if (codParc == null)
				throw new MGEModelException("Por favor informe o parceiro/contato!");

			ctx.setJsonResponse(ResponseUtils.buildReponse(ProdutoHelper.verificarEstoqueProdutosPedido(pedido)));

			LogUtils.buildLogInfo(LOGGER, "", "verificarProdutosEstoque", false);
		} catch (Exception exception) {
			ResponseUtils.buildReponseError(LOGGER, "verificarProdutosEstoque", ctx, exception);
		} finally {
			JapeSession.close(hnd);

		}
	}

	/**
	 * Returns the stock configuration from NovoPedidoHelper. It reads nothing from the request
	 * and, unlike most methods here, makes no license check.
	 */
	public void configuracaoEstoque(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			LogUtils.buildLogInfo(LOGGER, "", "configuracaoEstoque", true);

			ctx.setJsonResponse(ResponseUtils.buildReponse(NovoPedidoHelper.getConfigEstoque()));

			LogUtils.buildLogInfo(LOGGER, "", "configuracaoEstoque", false);
		} catch (Exception exception) {
			ResponseUtils.buildReponseError(LOGGER, "configuracaoEstoque", ctx, exception);
		} finally {
			JapeSession.close(hnd);

		}
	}

	/**
	 * Lists product categories. CODPARC is required to pass validation, yet the helper receives
	 * the fixed value BigDecimal.valueOf(-999999999) instead of codParc. Every partner therefore
	 * gets the same category list.
	 */
	public void listarCategorias(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			LogUtils.buildLogInfo(LOGGER, "", "listarCategorias", true);
			ControleUtils.verificacaoLicenca();

			final JsonObject requestBody = ctx.getJsonRequestBody();

			final BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");

			if (codParc == null)
				throw new MGEModelException("Por favor informe o parceiro/contato!");

			ctx.setJsonResponse(ResponseUtils
					.buildListReponse(new ArrayList<>(ProdutoHelper.listaCategorias(BigDecimal.valueOf(-999999999)))));

			LogUtils.buildLogInfo(LOGGER, "", "listarCategorias", false);
		} catch (Exception exception) {
			ResponseUtils.buildReponseError(LOGGER, "listarCategorias", ctx, exception);
		} finally {
			JapeSession.close(hnd);

		}
	}

	/**
	 * Sets or clears a product as a favorite for a partner/contact pair. CODPARC, CODCTT and
	 * CODPROD are required. ISFAVORITO is passed unchecked, so how a missing value is handled
	 * depends on ProdutoHelper.
	 */
	public void adicionarRemoverProdutoFavoritos(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();

			final JsonObject requestBody = ctx.getJsonRequestBody();

			final BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");

			final BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");

			final BigDecimal codProd = JsonUtils.getBigDecimal(requestBody, "CODPROD");

			final Boolean isFavorito = JsonUtils.getBoolean(requestBody, "ISFAVORITO");

			if (codParc == null || codContato == null)
				throw new MGEModelException("Por favor informe o parceiro/contato!");

			if (codProd == null)
				throw new MGEModelException("Por favor informe o produto!");

			// Logging starts only after validation and is keyed by the product code instead of the
			// partner.
			LogUtils.buildLogInfo(LOGGER, codProd, "adicionarRemoverProdutoFavoritos", true);

			ProdutoHelper.adicionarRemoverProdutoFavoritos(codParc, codContato, codProd, isFavorito);

			// The success message is fixed and does not say whether the product was added or
			// removed.
			ctx.setJsonResponse(ResponseUtils.buildReponse("mensagem", "Favorito salvo com sucesso!"));

			LogUtils.buildLogInfo(LOGGER, codProd, "adicionarRemoverProdutoFavoritos", false);
		} catch (Exception exception) {
			ResponseUtils.buildReponseError(LOGGER, "adicionarRemoverProdutoFavoritos", ctx, exception);
		} finally {
			JapeSession.close(hnd);

		}
	}

	/**
	 * Returns an alternate product image as Base64 text. Unlike the other methods, it opens no
	 * JapeSession and makes no license check. CODPROD and NUIMG are both required.
	 */
	public void imagemAlternativa(ServiceContext ctx) throws MGEModelException {
		try {
			final JsonObject requestBody = ctx.getJsonRequestBody();

			final BigDecimal codProd = JsonUtils.getBigDecimal(requestBody, "CODPROD");

			final BigDecimal nuImg = JsonUtils.getBigDecimal(requestBody, "NUIMG");

			final String w = JsonUtils.getString(requestBody, "W");

			final String h = JsonUtils.getString(requestBody, "H");

			if (codProd == null)
				throw new MGEModelException("Por favor informe o produto!");

			if (nuImg == null)
				throw new MGEModelException("Por favor informe a imagem!");

			LogUtils.buildLogInfo(LOGGER, codProd, "imagemAlternativa", true);

			// The helper returns the stored file name for this product/image pair, which becomes
			// the last path segment below.
			String nomeImagem = ProdutoHelper.buscaImagemAlternativa(codProd, nuImg);

			// For example, a name of foto.jpg gives /imagem/imagensprodutos/foto.jpg. A null name
			// would be formatted as the text null.
			String path = String.format("/imagem/imagensprodutos/%s", nomeImagem);

			if (path == null) {
				throw (Exception) SKError.registry(TSLevel.ERROR, "CORE_E01752", new Exception(
						"Diret\u00f3rio base para o reposit\u00f3rio de arquivos configurado incorretamente."));
			}

			// The relative path goes to SWRepositoryUtils.getFile. If no such file exists,
			// Files.readAllBytes throws, and the catch turns that into an error response.
			File arquivo = SWRepositoryUtils.getFile(path);

			byte[] imagem = Files.readAllBytes(arquivo.toPath());

			// Gson.toJson wraps the Base64 text in JSON string quotes. For the three bytes ABC,
			// the value passed on is "QUJD", quotes included.
			String json = ResponseUtils.getGson().toJson(Base64.encodeBase64String(imagem));

			ctx.setJsonResponse(ResponseUtils.buildReponse("imagem", json));

			LogUtils.buildLogInfo(LOGGER, codProd, "imagemAlternativa", false);
		} catch (Exception exception) {
			ResponseUtils.buildReponseError(LOGGER, "imagemAlternativa", ctx, exception);
		}
	}
}
