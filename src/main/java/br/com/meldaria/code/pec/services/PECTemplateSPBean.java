/*
 * Answers a single JSON request for a template. It reads the configuration ID and ORIGEM from the
 * body, asks a FindTemplate backed by SkwTemplateRepositoryImpl for the template, and sets the
 * result as the response while a JapeSession is open.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.skw.template.SkwTemplateRepositoryImpl;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.SimpleTemplate;
import io.codetec.pec.usecase.template.FindTemplate;
import io.codetec.pec.usecase.template.port.TemplateRepository;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

public class PECTemplateSPBean extends BaseSPBean implements SessionBean {

	public void get(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
	        final JsonObject requestBody = ctx.getJsonRequestBody();
	        final BigDecimal idConfiguration = JsonUtils.getBigDecimal(requestBody, "ID");
	        // ORIGEM must exactly match an OriginEnum constant name; any other value, or a missing
	        // key, throws and the caller gets the error.
	        final OriginEnum origin = OriginEnum.valueOf(JsonUtils.getString(requestBody, "ORIGEM"));
	        
	    	final TemplateRepository templateRepository = new SkwTemplateRepositoryImpl();
	        final FindTemplate findTemplate = new FindTemplate(templateRepository);
	        // SimpleTemplate.class is passed as the result type requested from findTemplate, and
	        // buildReponse wraps whatever it returns.
	        ctx.setJsonResponse(ResponseUtils.buildReponse(findTemplate.findTemplate(idConfiguration, origin, SimpleTemplate.class)));
			
		} catch (Exception e) {
			// Unlike the service-order endpoints, failures here are printed and rethrown, so the
			// caller receives the exception instead of an error response in ctx. The session is
			// still closed in finally.
			e.printStackTrace();
			throw e;
		} finally {
			JapeSession.close(hnd);
		}
	}
	
	
}
