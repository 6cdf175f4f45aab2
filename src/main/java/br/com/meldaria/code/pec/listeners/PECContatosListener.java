/*
 * Maintains partner contacts linked to portal users. Insert rejects a partner/contact pair that
 * already has a linked portal user email. Both insert and update clear ADMPORTAL, so any value
 * sent for it is dropped before saving. Delete first removes the delivery points and report
 * assignments stored under the same user, partner and contact codes.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.helper.CadastroUsuarioPortalHelper;
import br.com.meldaria.code.pec.helper.UsuariosHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;

public class PECContatosListener extends PersistenceEventAdapter {

	private static final long serialVersionUID = 1L;

	@Override
	public void beforeInsert(PersistenceEvent event) throws Exception {
		DynamicVO contatosVO = (DynamicVO) event.getVo();
		BigDecimal codparc = contatosVO.asBigDecimal("CODPARC");
		BigDecimal codCtt = contatosVO.asBigDecimal("CODCTT");
		BigDecimal codUsu = contatosVO.asBigDecimal("CODUSU");
		
		UsuariosHelper.buscaUsuarioById(codUsu).getNome();
		
		// A non-null email means the pair is already taken; the message shows that email so the
		// existing record can be found.
		String email = CadastroUsuarioPortalHelper.buscaEmailUsuarioVinculado(codparc, codCtt);
		if (email != null)
			throw new MGEModelException("Contato do parceiro deve ser único. Contato já cadastrado no email: " + email + " !");
		
		contatosVO.setProperty("ADMPORTAL", null);
	}

	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		DynamicVO contatosVO = (DynamicVO) event.getVo();
		contatosVO.setProperty("ADMPORTAL", null);
	}

	@Override
	public void beforeDelete(PersistenceEvent event) throws Exception {
		DynamicVO contatosVO = (DynamicVO) event.getVo();
		BigDecimal codParc = contatosVO.asBigDecimal("CODPARC");
		BigDecimal codContato = contatosVO.asBigDecimal("CODCTT");
		BigDecimal codUsu = contatosVO.asBigDecimal("CODUSU");
		
		// The dependent rows are removed before the contact row itself is deleted; the two
		// removals run one after the other, each in its own session.
		removerPontoEntrega(codUsu, codParc, codContato);
		removerRelatorios(codUsu, codParc, codContato);
	}
	
	/**
	 * Deletes every PecPontoEntrega row whose CODUSU, CODPARC and CODCTT all equal the given
	 * values; the session is closed in finally even when the removal throws.
	 */
	private void removerPontoEntrega(BigDecimal codUsu, BigDecimal codParc, BigDecimal codContato) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			FinderWrapper finderWrapper = new FinderWrapper("PecPontoEntrega", "CODUSU = ? AND CODPARC = ? AND CODCTT = ?",
					new Object[] { codUsu, codParc, codContato }
			);
			dwfFacade.removeByCriteria(finderWrapper);
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * Follows the same pattern as removerPontoEntrega, applied to PecRelatoriosUsuario.
	 */
	private void removerRelatorios(BigDecimal codUsu, BigDecimal codParc, BigDecimal codContato) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			FinderWrapper finderWrapper = new FinderWrapper("PecRelatoriosUsuario", "CODUSU = ? AND CODPARC = ? AND CODCTT = ?",
					new Object[] { codUsu, codParc, codContato }
			);
			dwfFacade.removeByCriteria(finderWrapper);
		} finally {
			JapeSession.close(hnd);
		}
	}
	
}
