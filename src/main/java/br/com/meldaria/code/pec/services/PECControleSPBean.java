/*
 * Serves control endpoints: it reports the extension version and client data, and creates or
 * updates transaction and login log records through ControleUtils. Every method except
 * getVersaoExtensao opens a JapeSession, calls setupContext with the request context, reads JSON
 * fields, and closes the session in finally. Creating a log returns its generated code, CODLOG or
 * CODLLG, which the caller later sends back with a status to the matching update method. No
 * licence check is made here, and exceptions inside the session methods are printed instead of
 * being turned into an error response.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.enums.LogStatusEnum;
import br.com.meldaria.code.pec.enums.LogTipoEnum;
import br.com.meldaria.code.pec.helper.VersaoExtensaoHelper;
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

import org.apache.log4j.Logger;

public class PECControleSPBean extends BaseSPBean implements SessionBean 
{
	private static final long serialVersionUID = 1L;
	
	private static final Logger LOGGER = new LogUtils(PECControleSPBean.class).getLogger();
	
	/**
	 * Needs no session. Since there is no try block, any exception from VersaoExtensaoHelper
	 * propagates straight to the caller.
	 */
	public void getVersaoExtensao(final ServiceContext ctx) throws Exception 
	{
		ctx.setJsonResponse(ResponseUtils.buildReponse(VersaoExtensaoHelper.getVersao()));
	}
	
	public void getInfo (ServiceContext ctx) throws Exception 
	{
		SessionHandle hnd = null;
		
		try
		{
			hnd = JapeSession.open();
			
			// setupContext runs after the session is open and before any ControleUtils call, the
			// same order used by every method below.
			this.setupContext(ctx);
			
			ControleUtils.Dados dados = ControleUtils.getInfoClinte();
			
			ctx.setJsonResponse(ResponseUtils.buildReponse(dados));
		} 
		catch (Exception e) 
		{
			// A failure is only printed to standard error; no error response is built here.
			e.printStackTrace();
		}
		finally
		{
			JapeSession.close(hnd);
		}
	}
	
	public void gerarLogTransacao(final ServiceContext ctx) throws Exception 
	{
		SessionHandle hnd = null;
			
		try 
		{
			hnd = JapeSession.open();
			
			this.setupContext(ctx);
			
			JsonObject	requestBody	= ctx.getJsonRequestBody();
			
			BigDecimal	codParc		= JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal	codContato	= JsonUtils.getBigDecimal(requestBody, "CODCTT");
			BigDecimal	codUsu		= JsonUtils.getBigDecimal(requestBody, "CODUSU");
			String		tipo		= JsonUtils.getString(requestBody, "TIPO");
			String		origem		= JsonUtils.getString(requestBody, "ORIGEM");
			
			// TIPO must match a LogTipoEnum constant name exactly, or valueOf throws and no CODLOG
			// is returned. The code returned is the one the client later sends back as CODLOG to
			// atualizarLogTransacao.
			BigDecimal	codLog		= ControleUtils.registrarLog(LogTipoEnum.valueOf(tipo), codUsu, codParc, codContato, origem);
			
			ctx.setJsonResponse(ResponseUtils.buildReponse("CODLOG", codLog));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			JapeSession.close(hnd);
		}
	}
	
	public void atualizarLogTransacao(final ServiceContext ctx) throws Exception 
	{
		SessionHandle hnd = null;
			
		try {
			hnd = JapeSession.open();
			
			this.setupContext(ctx);
			
			JsonObject requestBody = ctx.getJsonRequestBody();
			
			BigDecimal	codLog	= JsonUtils.getBigDecimal(requestBody, "CODLOG");
			String		tipo	= JsonUtils.getString(requestBody, "TIPO");
			String		status	= JsonUtils.getString(requestBody, "STATUS");
			String		erro	= JsonUtils.getString(requestBody, "ERRO");
			
			// The four-argument overload records STATUS and ERRO against the log named by CODLOG,
			// and STATUS must match a LogStatusEnum name exactly. No response body is set on
			// success.
			ControleUtils.registrarLog(LogTipoEnum.valueOf(tipo), codLog, LogStatusEnum.valueOf(status), erro);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			JapeSession.close(hnd);
		}
	}
	
	public void gerarLogLogin(final ServiceContext ctx) throws Exception 
	{
		SessionHandle hnd = null;
		
		try 
		{
			hnd = JapeSession.open();
			
			this.setupContext(ctx);
			
			JsonObject 	requestBody = ctx.getJsonRequestBody();
			String		email		= JsonUtils.getString(requestBody, "EMAIL");
			String		origem		= JsonUtils.getString(requestBody, "ORIGEM");
			
			// The new code is returned under CODLLG, the key atualizarLogLogin reads back.
			BigDecimal	codLog		= ControleUtils.registrarLogin(email, origem);
			
			ctx.setJsonResponse(ResponseUtils.buildReponse("CODLLG", codLog));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			JapeSession.close(hnd);
		}
	}
	
	public void atualizarLogLogin(final ServiceContext ctx) throws Exception 
	{
		SessionHandle hnd = null;
		
		try 
		{
			hnd = JapeSession.open();
			
			this.setupContext(ctx);
			
			JsonObject	requestBody	= ctx.getJsonRequestBody();
			
			BigDecimal	codLlg		= JsonUtils.getBigDecimal(requestBody, "CODLLG");
			BigDecimal	codParc		= JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal	codContato	= JsonUtils.getBigDecimal(requestBody, "CODCTT");
			BigDecimal	codUsu		= JsonUtils.getBigDecimal(requestBody, "CODUSU");
			String		status		= JsonUtils.getString(requestBody, "STATUS");
			String		erro		= JsonUtils.getString(requestBody, "ERRO");
			
			// The user, partner and contact are attached to the login log only at update time.
			// STATUS must match a LogStatusEnum name exactly.
			ControleUtils.registrarLogLogin(codLlg, codUsu, codParc, codContato, LogStatusEnum.valueOf(status), erro);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			JapeSession.close(hnd);
		}
	}
}
