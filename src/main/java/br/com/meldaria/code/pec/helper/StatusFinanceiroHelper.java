/*
 * Works out which configured financial status stage a TGFFIN record has reached and lists the
 * stages for display. Each lookup reads every PecStatusFinanceiro row through a Jape session and
 * runs each stage's rule as SQL against the given NUFIN. The current stage is the one with the
 * highest ordem whose rule matches. findStatusFinanceiro(nuFin, isMobile) builds on that to flag
 * stages for highlighting, while listStatusKeyValue serves a static cached key/value list.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.StatusFinanceiro;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StatusFinanceiroHelper {

	// Cached key/value list, reloaded when listStatusKeyValue(true) is called
	public static List<KeyValueObject> LISTA_STATUS = new ArrayList<KeyValueObject>();

	public static List<StatusFinanceiro> listStatus(){
		List<StatusFinanceiro> listaStatus = new ArrayList<StatusFinanceiro>();
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();

			JapeWrapper statusDAO = JapeFactory.dao("PecStatusFinanceiro");

			// The " 1= 1 " filter matches every row and asks for no ordering, so the code picks
			// stages by ordem rather than by list position.
			Collection<DynamicVO> statusVOs = statusDAO.find(" 1= 1 ");
			for (DynamicVO statusVo : statusVOs) {
				listaStatus.add(new StatusFinanceiro(statusVo));
			}

			return listaStatus;

		} catch (Exception e) {
			return new ArrayList<StatusFinanceiro>();
		}
		finally {
			JapeSession.close(hnd);
		}
	}

	public static List<KeyValueObject> listStatusKeyValue() throws Exception{
		return listStatusKeyValue(false);
	}

	public static List<KeyValueObject> listStatusKeyValue(Boolean atualizar) throws Exception{

		// The cache is used only once filled, so an empty table means a fresh query on every call;
		// with a filled cache, a null atualizar throws NullPointerException on unboxing.
		if(!LISTA_STATUS.isEmpty() && !atualizar) {
			return LISTA_STATUS;
		}else {
			List<KeyValueObject> listaStatus = new ArrayList<KeyValueObject>();
			JapeSession.SessionHandle hnd = null;
			try {
				hnd = JapeSession.open();

				JapeWrapper statusDAO = JapeFactory.dao("PecStatusFinanceiro");

				Collection<DynamicVO> statusVOs = statusDAO.find(" 1 = 1 ");

				for (DynamicVO statusVO : statusVOs) {
					listaStatus.add(new KeyValueObject(statusVO.asBigDecimal("ORDEM"),statusVO.asString("TITULO"), null, statusVO.asString("COR")));
				}

				// The cache is replaced only on success; on failure the old cache stays and an
				// empty list is returned.
				LISTA_STATUS = listaStatus;

				return listaStatus;
			}
			catch (Exception e) {
				e.printStackTrace();
				return new ArrayList<KeyValueObject>();
			}
			finally {
				JapeSession.close(hnd);
			}
		}
	}

	public static StatusFinanceiro findStatusFinanceiro(BigDecimal nuNota) throws Exception {
		List<StatusFinanceiro> listaStatus = listStatus();
		StatusFinanceiro statusFinanceiroAtual = null;

		for (StatusFinanceiro statusFinanceiro : listaStatus) {
			// Keeps the matching stage with the greatest ordem, the first one winning on equal
			// ordem. Example: rules that hold for ordem 1 and 3 but not 2 give ordem 3. One query
			// runs per stage with a non-empty rule.
			if(statusFinalizado(nuNota, statusFinanceiro.getRegra()) && (statusFinanceiroAtual == null || statusFinanceiro.getOrdem() > statusFinanceiroAtual.getOrdem())){
				statusFinanceiro.setIsAtual(true);
				statusFinanceiroAtual = statusFinanceiro;
			}else{
				statusFinanceiro.setIsAtual(false);
			}
		}

		// This is null when no rule matched or no stage exists.
		return statusFinanceiroAtual;
	}

	public static List<StatusFinanceiro> findStatusFinanceiro(BigDecimal nuFin, Boolean isMobile) throws Exception {
		List<StatusFinanceiro> listaStatus = listStatus();
		// That call builds its own list, so the flags on listaStatus come only from the loop
		// below.
		StatusFinanceiro statusFinanceiroAtual = findStatusFinanceiro(nuFin);

		for (StatusFinanceiro statusFinanceiro : listaStatus) {
			// With no matching stage, ordem 1 is shown as current.
			if((statusFinanceiroAtual == null && 1 == statusFinanceiro.getOrdem()) || (statusFinanceiroAtual != null && statusFinanceiroAtual.getOrdem() == statusFinanceiro.getOrdem())){
				statusFinanceiro.setIsAtual(true);
			}else{
				if(isMobile){
					// On mobile every stage up to the current one is flagged, giving a progress
					// trail: current ordem 3 flags 1, 2 and 3 but not 4.
					statusFinanceiro.setIsAtual((statusFinanceiroAtual != null && statusFinanceiroAtual.getOrdem() >= statusFinanceiro.getOrdem()));
				}else{
					statusFinanceiro.setIsAtual(false);
				}
			}

		}

		return listaStatus;
	}

	// The rule is a configured SQL condition evaluated against the TGFFIN row aliased PORTALCLIENTE
	private static Boolean statusFinalizado(BigDecimal nuFin, String regra) throws Exception{
		if(StringUtils.isEmpty(regra)){ return false;}
		try {
			JdbcWrapper jdbc = null;
			NativeSql sql = null;
			try {
				EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
				jdbc = dwfEntityFacade.getJdbcWrapper();

				sql = new NativeSql(jdbc);
				// The rule sits inside EXISTS, so it must be a query that returns a row when met,
				// and it may refer to PORTALCLIENTE to tie itself to the NUFIN row.
				sql.appendSql("SELECT NUFIN FROM TGFFIN PORTALCLIENTE WHERE EXISTS ( ");
				sql.appendSql(regra);
				sql.appendSql(" ) AND PORTALCLIENTE.NUFIN = :NUFIN");
				sql.setNamedParameter("NUFIN", nuFin);
				ResultSet rs = sql.executeQuery();

				if(rs.next()){
					return true;
				}

				return false;

			} finally {
				NativeSql.releaseResources(sql);
				JdbcWrapper.closeSession(jdbc);
			}
		} catch (Exception e) {
			// Any error, including invalid SQL in the rule, makes the stage count as not reached.
			return false;
		}
	}

	public static Boolean exibir() {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			JapeWrapper statusDAO = JapeFactory.dao("PecStatusFinanceiro");

			// Returns true once a single stage row exists.
			DynamicVO statusVO = statusDAO.findOne("1 = 1");

			if(statusVO != null) {
				return true;
			}

			return false;

		} catch (Exception e) {
			return false;
		}
		finally {
			JapeSession.close(hnd);
		}
	}
}
