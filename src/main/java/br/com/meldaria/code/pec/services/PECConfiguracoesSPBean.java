/*
 * Serves layout settings: it lists the layouts and banners for the company in CURRENTCODEMP, and
 * reads or changes a user's default product-listing layout. Each method opens a JapeSession, runs
 * the ControleUtils licence check, reads its fields from the JSON request, delegates to
 * ConfiguracoesLayoutHelper and writes the result as the JSON response. Failures become an error
 * response through ResponseUtils, and the session is closed in finally on every path.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.enums.LayoutPadraoTelaPedidoEnum;
import br.com.meldaria.code.pec.helper.ConfiguracoesLayoutHelper;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.core.JapeSession.SessionHandle;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import java.math.BigDecimal;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

public class PECConfiguracoesSPBean extends BaseSPBean implements SessionBean
{
	private static final long serialVersionUID = 1L;

	protected SessionContext context;

	/**
	 * Built from this class through LogUtils and passed to every log and error call below.
	 */
	private static final Logger LOGGER = new LogUtils(PECConfiguracoesSPBean.class).getLogger();

	public void layout(ServiceContext ctx) throws Exception 
	{
		SessionHandle hnd = null;

		try 
		{
			// Unlike the other methods, layout logs its start marker before the session is opened.
			LogUtils.buildLogInfo(PECConfiguracoesSPBean.LOGGER, "", "layout", true);
			// The session is opened before the licence check, so the check and the helper run
			// inside it. The finally block closes it even when either of them throws.
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();

			BigDecimal codEmp = JsonUtils.getBigDecimal(requestBody, "CURRENTCODEMP");

			// buildReponse sends the layouts as a single payload, whereas banners uses
			// buildListReponse to send a list.
			ctx.setJsonResponse(ResponseUtils.buildReponse(ConfiguracoesLayoutHelper.listarLayouts(codEmp)));

			LogUtils.buildLogInfo(PECConfiguracoesSPBean.LOGGER, "", "layout", false);
		} 
		catch (Exception e) 
		{
			// The end marker is skipped on failure. The error response is written to ctx here
			// instead of rethrowing, so the caller sees a normal return.
			ResponseUtils.buildReponseError(PECConfiguracoesSPBean.LOGGER, "layout", ctx, e);
		} 
		finally 
		{
			JapeSession.close(hnd);
		}
	}

	public void banners(ServiceContext ctx) throws Exception 
	{
		SessionHandle hnd = null;

		try 
		{
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();

			BigDecimal codEmp = JsonUtils.getBigDecimal(requestBody, "CURRENTCODEMP");
			
			LogUtils.buildLogInfo(PECConfiguracoesSPBean.LOGGER, "", "banners", true);

			ctx.setJsonResponse(ResponseUtils.buildListReponse(ConfiguracoesLayoutHelper.listarBannersLayout(codEmp)));
				
			LogUtils.buildLogInfo(PECConfiguracoesSPBean.LOGGER, "", "banners", false);
		} 
		catch (Exception e) 
		{
			ResponseUtils.buildReponseError(PECConfiguracoesSPBean.LOGGER, "banners", ctx, e);
		} 
		finally 
		{
			JapeSession.close(hnd);
		}
	}
	
	public void layoutPadraoListagemProdutos(ServiceContext ctx) throws Exception 
	{
		SessionHandle hnd = null;

		try
		{
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();

			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			
			LogUtils.buildLogInfo(PECConfiguracoesSPBean.LOGGER, codUsu, "layoutPadraoListagemProdutos", true);

			// The result goes under the key LAYOUT, which is the same key
			// atualizarlayoutPadraoListagemProdutos reads when changing it.
			ctx.setJsonResponse(ResponseUtils.buildReponse("LAYOUT", ConfiguracoesLayoutHelper.layoutPadraoListagemProdutos(codUsu)));
				
			LogUtils.buildLogInfo(PECConfiguracoesSPBean.LOGGER, codUsu, "layoutPadraoListagemProdutos", false);
		} 
		catch (Exception e) 
		{
			ResponseUtils.buildReponseError(PECConfiguracoesSPBean.LOGGER, "layoutPadraoListagemProdutos", ctx, e);
		} 
		finally 
		{
			JapeSession.close(hnd);
		}
	}
	
	public void atualizarlayoutPadraoListagemProdutos(ServiceContext ctx) throws Exception 
	{
		SessionHandle hnd = null;

		try
		{
			hnd = JapeSession.open();

			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();

			BigDecimal	codUsu		= JsonUtils.getBigDecimal(requestBody, "CODUSU");
			String		novoLayout	= JsonUtils.getString(requestBody, "LAYOUT");
			
			LogUtils.buildLogInfo(PECConfiguracoesSPBean.LOGGER, codUsu, "atualizarlayoutPadraoListagemProdutos", true);

			// valueOf needs an exact, case-sensitive LayoutPadraoTelaPedidoEnum constant name. Any
			// other LAYOUT value throws here, before the helper is called, so nothing is updated
			// and the catch block reports the error.
			LayoutPadraoTelaPedidoEnum	novoLayoutEnum	= LayoutPadraoTelaPedidoEnum.valueOf(novoLayout);
			
			ConfiguracoesLayoutHelper.atualizarLayoutPadraoListagemProdutos(codUsu, novoLayoutEnum);
			
			// The fixed message under MENSAGEM is set only after the update has returned without
			// throwing.
			ctx.setJsonResponse(ResponseUtils.buildReponse("MENSAGEM", "Layout atualizado com sucesso."));
				
			LogUtils.buildLogInfo(PECConfiguracoesSPBean.LOGGER, codUsu, "atualizarlayoutPadraoListagemProdutos", false);
		} 
		catch (Exception e) 
		{
			ResponseUtils.buildReponseError(PECConfiguracoesSPBean.LOGGER, "atualizarlayoutPadraoListagemProdutos", ctx, e);
		} 
		finally 
		{
			JapeSession.close(hnd);
		}
	}
}
