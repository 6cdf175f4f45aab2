/*
 * Validates and reacts to support call records. Insert requires the situation text, the user and
 * contact codes and a category. After insert, the category is loaded from PecFaq, and any category
 * whose GRAU is not 1 is rejected. A category that has a CODUSU also triggers a system notice
 * linking to the new call. Updates are refused for calls whose stored status is concluded, and a
 * changed SOLUCAO stamps the logged-in user as responsible.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.adapter.shared.notification.helper.SystemNoticeHelper;
import br.com.meldaria.code.pec.enums.StatusChamadoEnum;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.util.JapeSessionContext;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.facades.avisossistema.AvisoSistemaUtil;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PECChamadoListener extends PersistenceEventAdapter {

	private static final long serialVersionUID = 1L;

	@Override
	public void beforeInsert(PersistenceEvent event) throws Exception {
		// The checks throw in order, so only the first missing value is reported; a null SITUACAO
		// and an empty one both fail.
		DynamicVO chamadoVO = (DynamicVO) event.getVo();
		
		if (StringUtils.isEmpty(chamadoVO.asString("SITUACAO")))
			throw new MGEModelException("Por favor informe o Chamado");
		
		if (chamadoVO.asBigDecimal("CODUSU") == null || chamadoVO.asBigDecimal("CODCTT") == null)
			throw new MGEModelException("Por favor informe o usuário!");
		
		if (chamadoVO.asBigDecimal("CODFAQ") == null)
			throw new MGEModelException("Por favor informe a categoria!");
	}

	@Override
	public void afterInsert(PersistenceEvent event) throws Exception {
		
		DynamicVO callVO = (DynamicVO) event.getVo();
		
		// If no PecFaq row exists for the code, the grade check and the notice are both skipped,
		// without error.
		DynamicVO faqVO = (DynamicVO) BancoUtils.findEntityVO("PecFaq", callVO.asBigDecimal("CODFAQ"));
		
		if(faqVO != null) {
			
			// For example, a FAQ with GRAU 2 makes this after-insert hook throw instead of sending
			// a notice.
			if(1 != faqVO.asInt("GRAU"))
				throw new MGEModelException("Por favor informe a categoria! Ela deve ser um FAQ sintético de grau 1!");
			
			if(faqVO.asBigDecimal("CODUSU") != null) {
				
				// Key passed to buildLink, so the link in the notice opens this call by its
				// CODPGT.
				Map<String, String> pk = new HashMap<>();
				pk.put("CODPGT", String.valueOf(callVO.asBigDecimal("CODPGT")));

				SystemNoticeHelper.SystemNotice systemNotice = new SystemNoticeHelper.SystemNotice();
				
				DynamicVO senderVO = (DynamicVO) BancoUtils.findEntityVO("PecUsuario"
						, callVO.asBigDecimal("CODUSU"));
				
				DynamicVO recipientVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro"
						, callVO.asBigDecimal("CODPARC"));
				
				systemNotice.setImportance(1);
				systemNotice.setTitle("Novo chamado enviado por " + senderVO.asString("NOME"));
				// The partner name, category title and situation are user text placed inside HTML,
				// so they are escaped; the numeric call code is not.
				systemNotice.setDescription("<ul><li>" + AvisoSistemaUtil.buildLink("br.com.meldaria.code.pec.perg",
						"Chamado número: " + callVO.asBigDecimal("CODPGT") + ".</li><br>", pk)
						+ "<li>" + escapeHtml(recipientVO.asString("NOMEPARC")) + "</li><br><br><li> Categoria: " 
						+ escapeHtml(faqVO.asString("TITULO")) + "</li><br><br> <li>" + escapeHtml(callVO.asString("SITUACAO")) 
						+ "</li></ul>");
				
				// The only recipient is the user named on the category, not the sender or the
				// partner.
				SystemNoticeHelper.sendNotice(systemNotice,
						Arrays.asList(faqVO.asBigDecimal("CODUSU")), false);
			}
		}
	}

	/**
	 * Escapes the five HTML-significant characters; null stays null so the concatenation shows
	 * "null" rather than failing. Example: a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		DynamicVO chamadoVO = (DynamicVO) event.getVo();
		// The status check reads the old VO, so the update that sets a call to concluded still
		// goes through; only edits made after that fail.
		DynamicVO chamadoOldVO = (DynamicVO) event.getOldVO();

		ModifingFields modifingFields = event.getModifingFields();
		
		if(StatusChamadoEnum.CONCLUIDO.equals(
				StatusChamadoEnum.getStatusBySigla(chamadoOldVO.asString("STATUS")))) {
			throw new MGEModelException("Não é possível editar um chamado concluído!");
		}
		
		// Any change to SOLUCAO, including clearing it, overwrites CODUSURESP with the session's
		// logged-in user.
		if(modifingFields.isModifing("SOLUCAO")) {
			chamadoVO.setProperty("CODUSURESP", 
					JapeSessionContext.getRequiredProperty("usuario_logado"));
		}
	}
}
