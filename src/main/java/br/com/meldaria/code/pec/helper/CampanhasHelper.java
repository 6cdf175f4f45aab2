/*
 * Reads campaign data: a paged list of active campaigns, a lookup of one campaign by code, and
 * checks of whether a partner has a row in the participant or non-participant partner entities.
 * Each partner check opens its own Jape session, runs one findOne with the partner code
 * concatenated into the filter, and closes the session in finally. The paged list builds model
 * objects from the search results and counts the total with a separate query using the same
 * filter.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.helper.busca.BuscaHelper;
import br.com.meldaria.code.pec.model.Campanha;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.PageResponse;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CampanhasHelper {

	/**
	 * Active campaigns only, newest code first. page and size are passed unchanged to BuscaHelper,
	 * which decides how they map to rows.
	 */
	public static PageResponse<Campanha> campanhas(final int page, final int size ) throws Exception {
        final List<Campanha> campanhas = new ArrayList<>();
        Collection<DynamicVO> campanhasVOs = BuscaHelper.busca("PecCampanhas", "ATIVO = 'S'", "CODCPA DESC",page, size);
        
        // A null search result becomes an empty page with a total of 0 instead of an error.
        if(campanhasVOs == null) {
        	return new PageResponse<Campanha>(campanhas,0,page,size);
        }
        
        for(DynamicVO campanhaVO: campanhasVOs) {
        	campanhas.add(new Campanha(campanhaVO));
        }

        // The total comes from a second query on PECCPA, so rows changed between the two queries
        // can make it disagree with the page contents.
        return new PageResponse<Campanha>( campanhas, BuscaHelper.totalElementosPaginacao("PECCPA", "ATIVO = 'S'").intValue(), page, size);
    }
	

	public static Campanha findCampanha(BigDecimal codCampanha) throws MGEModelException {
		DynamicVO campanhaVO = null;
		try {

			campanhaVO = (DynamicVO) BancoUtils.findEntityVO("PecCampanhas", codCampanha);

		} catch (Exception e) {
			// campanhaVO is still null whenever the lookup throws, because the assignment never
			// completed, so every exception ends in this message.
			if(campanhaVO == null) {
				throw new MGEModelException("Campanha não encontrada!");
			}
		}
		return new Campanha(campanhaVO);
	}

	/**
	 * Returns true when the partner has a row in PCCampanhaParcNaoParticipante, and false
	 * otherwise.
	 */
	public static Boolean verificaParceiroParticipante(BigDecimal codParc) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();
			final JapeWrapper parceiroDAO = JapeFactory.dao("PCCampanhaParcNaoParticipante");

			// The BigDecimal's string form is placed directly into the filter text, not bound as a
			// parameter.
			DynamicVO parceiro = parceiroDAO.findOne("CODPARC = " + codParc);

			if(parceiro!=null) {
				return true;
			}
		} finally {

			JapeSession.close(hnd);
		}	
		return false;
	}
	
	/**
	 * Returns true when the partner has a row in PCCampanhaParcParticipante.
	 */
	public static Boolean verificaParceiroParticipanteJaCadastrado(BigDecimal codParc) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();
			final JapeWrapper parceiroDAO = JapeFactory.dao("PCCampanhaParcParticipante");

			DynamicVO parceiro = parceiroDAO.findOne("CODPARC = " + codParc);

			if(parceiro!=null) {
				return true;
			}
		} finally {

			JapeSession.close(hnd);
		}	
		return false;
	}
	
	/**
	 * Queries the same entity with the same filter as verificaParceiroParticipanteJaCadastrado, so
	 * both always give the same answer.
	 */
	public static Boolean verificaParceiroNaoParticipante(BigDecimal codParc) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();
			final JapeWrapper parceiroDAO = JapeFactory.dao("PCCampanhaParcParticipante");

			DynamicVO parceiro = parceiroDAO.findOne("CODPARC = " + codParc);

			if(parceiro!=null) {
				return true;
			}
		} finally {

			JapeSession.close(hnd);
		}	
		return false;
	}
	
	/**
	 * Queries the same entity with the same filter as verificaParceiroParticipante, so both always
	 * give the same answer.
	 */
	public static Boolean verificaParceiroNaoParticipanteJaCadastrado(BigDecimal codParc) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();
			final JapeWrapper parceiroDAO = JapeFactory.dao("PCCampanhaParcNaoParticipante");

			DynamicVO parceiro = parceiroDAO.findOne("CODPARC = " + codParc);

			if(parceiro!=null) {
				return true;
			}
		} finally {

			JapeSession.close(hnd);
		}	
		return false;
	}
	

	/**
	 * Binds the parameter only when it is neither null nor an empty string. Only then does it call
	 * removeSQLComment for that name, so a query built around it keeps that part untouched when
	 * there is no value.
	 */
	private static void insertNamedParameter(NativeSql nativeSql, String parameterName, Object parameter) {
		if (parameter != null && !"".equals(parameter)) {
			nativeSql.removeSQLComment(parameterName);
			nativeSql.setNamedParameter(parameterName, parameter);
		}

	}
}
