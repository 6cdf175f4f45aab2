/*
 * Refuses a change to a contact's PECTIPOCTT while the contact is still linked in a role that the
 * change would remove. When PECTIPOCTT is being modified, it reads the old type from the old VO.
 * It then asks ContatoHelper, by CODPARC and CODCONTATO, whether the contact is linked as a user
 * and as a delivery point. If so, it throws MGEModelException with the linked user's code and
 * name, looked up through buscaCodUsu, buscaCodUsuPontoEntrega and buscaNomeUsu. Updates that
 * leave PECTIPOCTT alone are never checked.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.helper.ContatoHelper;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;

public class ContatoListener extends PersistenceEventAdapter{

	private static final long serialVersionUID = 1L;

	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		DynamicVO contatosVO = (DynamicVO) event.getVo();
		DynamicVO contatosOldVO = (DynamicVO) event.getOldVO();
		ModifingFields modifingFields = event.getModifingFields();
		
		BigDecimal codParc = contatosVO.asBigDecimal("CODPARC");
		BigDecimal codCtt = contatosVO.asBigDecimal("CODCONTATO");
		
		if (modifingFields.isModifing("PECTIPOCTT")) {
			Boolean oldAmbos = "A".equals(contatosOldVO.asString("PECTIPOCTT"));
			Boolean oldPontoEntrega = "P".equals(contatosOldVO.asString("PECTIPOCTT"));
			Boolean oldUsuario = "U".equals(contatosOldVO.asString("PECTIPOCTT"));
			// Both link lookups run on every PECTIPOCTT change, even when none of the rules below
			// can fire.
			Boolean pontoEntregaVinculado = ContatoHelper.validaSeContatoPontoEntregaEstaVinculado(codParc, codCtt);
			Boolean usuarioVinculado = ContatoHelper.validaSeContatoUsuarioEstaVinculado(codParc, codCtt);
						
			// This rule comes first: an old A contact linked both ways is refused whatever the new
			// value is, and the message names both linked users.
			if(oldAmbos && usuarioVinculado && pontoEntregaVinculado) {
				BigDecimal codUsu = ContatoHelper.buscaCodUsu(codParc, codCtt);
				String nomeUsu = ContatoHelper.buscaNomeUsu(codUsu);
				BigDecimal codUsuPontoEntrega = ContatoHelper.buscaCodUsuPontoEntrega(codParc, codCtt);
				String nomeUsuPontoEntrega = ContatoHelper.buscaNomeUsu(codUsuPontoEntrega);
				throw new MGEModelException("Contato com vínculo(Usuário) ao usuário: <br> ' " + codUsu +  " - " + nomeUsu + " ' <br>" +
											"Contato com vínculo(Ponto de entrega) ao usuário: <br> ' " + codUsuPontoEntrega + " - " + nomeUsuPontoEntrega + " '. <br>" +
											"Alteração não permitida.");
			} 
			
			// Going from old A to U removes the delivery-point role, so the change fails only if
			// that link exists; the user link is not looked at here.
			if(oldAmbos && "U".equals(contatosVO.asString("PECTIPOCTT")) && pontoEntregaVinculado) {
				BigDecimal codUsuPontoEntrega = ContatoHelper.buscaCodUsuPontoEntrega(codParc, codCtt);
				String nomeUsuPontoEntrega = ContatoHelper.buscaNomeUsu(codUsuPontoEntrega);
				throw new MGEModelException("Contato com vínculo(Ponto de entrega) ao usuário: <br> ' " + codUsuPontoEntrega + " - " + nomeUsuPontoEntrega + " '. <br> " +
						"Alteração não permitida.");
			}
					
			// Going from old A to P removes the user role and fails while the user link exists.
			// Going from A to another value with neither link passes.
			if(oldAmbos && "P".equals(contatosVO.asString("PECTIPOCTT")) && usuarioVinculado) {
				BigDecimal codUsu = ContatoHelper.buscaCodUsu(codParc, codCtt);
				String nomeUsu = ContatoHelper.buscaNomeUsu(codUsu);
				throw new MGEModelException("Contato com vínculo(Usuário) ao usuário: <br> ' " + codUsu +  " - " + nomeUsu + ". <br>" +
						"Alteração não permitida.");
			}

			// An old P contact follows the same rule: becoming U fails while a delivery-point link
			// exists. Going from P to A, or from U to A, is never refused here.
			if(oldPontoEntrega && "U".equals(contatosVO.asString("PECTIPOCTT")) && pontoEntregaVinculado) {
				BigDecimal codUsuPontoEntrega = ContatoHelper.buscaCodUsuPontoEntrega(codParc, codCtt);
				String nomeUsuPontoEntrega = ContatoHelper.buscaNomeUsu(codUsuPontoEntrega);
				throw new MGEModelException("Contato com vínculo(Ponto de entrega) ao usuário: <br> ' " + codUsuPontoEntrega + " - " + nomeUsuPontoEntrega + " '. <br>" +
						"Alteração não permitida.");
			}
			
			// For example, old U and new P with usuarioVinculado true throws, while the same
			// change with no user link passes.
			if(oldUsuario && "P".equals(contatosVO.asString("PECTIPOCTT")) && usuarioVinculado) {
				BigDecimal codUsu = ContatoHelper.buscaCodUsu(codParc, codCtt);
				String nomeUsu = ContatoHelper.buscaNomeUsu(codUsu);
				throw new MGEModelException("Contato com vínculo(Usuário) ao usuário: <br> ' " + codUsu +  " - " + nomeUsu + " '. <br>" +
						"Alteração não permitida.");
			}
		}
	}
}
