/*
 * Lists delivery addresses for the partner of the current PecAuth user. After it opens a session,
 * checks the license and logs the call, it requires a partner id. It then runs
 * ListarEnderecosEntrega with the custom repository, falling back to the Skw repository only on
 * CustomDefaultResponseException. Errors are written to the response and not rethrown, so callers
 * get no exception.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.novopedido.CustomEnderecoRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.novopedido.SkwEnderecoRepositoryImpl;
import br.com.meldaria.code.pec.application.novopedido.services.ListarEnderecosEntrega;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECNovoPedidoSPBean extends BaseSPBean implements SessionBean {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = new LogUtils(PECNovoPedidoSPBean.class).getLogger();

	public void listarEnderecosEntrega(final ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;

		try{
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			final String nomeMetodo = "listarEnderecosEntrega";
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), nomeMetodo, true);

			// A missing partner id throws here, and the outer catch turns it into an error
			// response.
			if(PecAuth.getCurrent().getIdPartner() == null){
				throw new MGEModelException("Por favor informe o parceiro!");
			}

			SkwEnderecoRepositoryImpl skwEnderecoRepositoryImpl = new SkwEnderecoRepositoryImpl();
			CustomEnderecoRepositoryImpl customEnderecoRepositoryImpl = new CustomEnderecoRepositoryImpl();

			ListarEnderecosEntrega listarEnderecosEntrega = null;

			try {
				listarEnderecosEntrega = new ListarEnderecosEntrega(customEnderecoRepositoryImpl);
				// The user, partner and contact ids all come from PecAuth.getCurrent(), which is
				// called once for each argument.
				ctx.setJsonResponse(ResponseUtils.buildListReponse(listarEnderecosEntrega.execute(PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact())));
			} catch (Exception e) {
				// Any other exception is rethrown to the outer catch, and a failure in the
				// fallback call goes there as well.
				if (e instanceof CustomDefaultResponseException) {
					// sem implementação customizada: usa o repositório padrão
					listarEnderecosEntrega = new ListarEnderecosEntrega(skwEnderecoRepositoryImpl);
					ctx.setJsonResponse(ResponseUtils.buildListReponse(listarEnderecosEntrega.execute(PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact())));
				} else {
					throw e;
				}	
			}

			// This closing log entry is reached only when a response was built without an
			// exception.
			LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), nomeMetodo, false);

		}catch (Exception e){
			// Nothing is rethrown here, unlike in PECNewOrderSPBean, and the session is still
			// closed in finally.
			ResponseUtils.buildReponseError(LOGGER, "listarEnderecosEntrega", ctx, e);
		}finally {
			JapeSession.close(hnd);
		}

	}
}
