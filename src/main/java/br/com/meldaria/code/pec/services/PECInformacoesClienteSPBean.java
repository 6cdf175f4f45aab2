/*
 * Builds an InformacaoCliente and returns it as the response. The work runs inside an opened Jape
 * session and with a JdbcWrapper taken from the DWF entity facade.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.informacoes.InformacaoCliente;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.core.JapeSession.SessionHandle;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.ws.ServiceContext;

import javax.ejb.SessionBean;

public class PECInformacoesClienteSPBean extends BaseSPBean implements SessionBean {
	private static final long serialVersionUID = 1L;

	public void busca(ServiceContext ctx) throws MGEModelException {
		SessionHandle hnd = null;
		JdbcWrapper jdbc = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfFacade.getJdbcWrapper();
			ctx.getJsonRequestBody();
			InformacaoCliente informacaoClienteHelper = new InformacaoCliente();
			// build is called for its effect on the object, and the whole object is then passed to
			// buildReponse.
			informacaoClienteHelper.build();
			ctx.setJsonResponse(ResponseUtils.buildReponse(informacaoClienteHelper));
		} catch (Exception e) {
			ResponseUtils.buildReponseError(ctx, e);
			// Unlike the other beans here, the catch does not stop at the error response; it also
			// hands the exception to the inherited throwExceptionRollingBack.
			throwExceptionRollingBack(e);
		} finally {
			// Resources are closed in reverse order of acquisition: the JDBC wrapper first, then
			// the session.
			JdbcWrapper.closeSession(jdbc);
			JapeSession.close(hnd);
		}
	}
}
