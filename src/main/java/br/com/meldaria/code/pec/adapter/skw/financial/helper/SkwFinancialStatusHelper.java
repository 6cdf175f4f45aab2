/*
 * Reads the rows of the PecStatusFinanceiro entity and works out which financial status a given
 * financial record has reached. listStatus loads every status as a fresh StatusFinanceiro list.
 * findFinancialStatus runs each status's SQL rule through finishedStatus and keeps the
 * highest-ordered match. findStatusFinanceiro then uses that match to flag the current entry in a
 * new list. listStatusKeyValue builds an ORDEM/TITULO/COR list and caches it in LIST_STATUS, and
 * show reports whether any status is set up at all.
 */
package br.com.meldaria.code.pec.adapter.skw.financial.helper;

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

import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SkwFinancialStatusHelper {

	/**
	 * Holds the last list built by listStatusKeyValue. It is only replaced after a full read
	 * succeeds, so a failed read keeps the previous contents.
	 */
	public static List<KeyValue> LIST_STATUS = new ArrayList<>();

	/**
	 * Loads every row through the " 1= 1 " filter. Any exception yields an empty list, and the
	 * session opened here is always closed in finally.
	 */
	public static List<StatusFinanceiro> listStatus() {
		List<StatusFinanceiro> listStatus = new ArrayList<StatusFinanceiro>();
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			JapeWrapper statusDAO = JapeFactory.dao("PecStatusFinanceiro");
			Collection<DynamicVO> statusVOs = statusDAO.find(" 1= 1 ");
			for (DynamicVO statusVo : statusVOs)
				listStatus.add(new StatusFinanceiro(statusVo));

			return listStatus;
		} catch (Exception e) {
			return new ArrayList<StatusFinanceiro>();
		} finally {
			JapeSession.close(hnd);
		}

	}

	/**
	 * Exceptions are caught here as well, so callers always get a list, empty on failure.
	 */
	public static List<KeyValue> listStatusKeyValue() {
		try {
			return listStatusKeyValue(false);
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<KeyValue>();
		}
	}

	public static List<KeyValue> listStatusKeyValue(Boolean update) throws Exception {
		List<KeyValue> listStatus = new ArrayList<KeyValue>();
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			JapeWrapper statusDAO = JapeFactory.dao("PecStatusFinanceiro");
			Collection<DynamicVO> statusVOs = statusDAO.find(" 1 = 1 ");
			for (DynamicVO statusVO : statusVOs) {
				KeyValue.KeyValueBuilder keyValueBuilder = KeyValue.builder(statusVO.asBigDecimal("ORDEM"),
						statusVO.asString("TITULO")).cor(statusVO.asString("COR"));
				listStatus.add(keyValueBuilder.build());
			}

			LIST_STATUS = listStatus;

			return listStatus;
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<KeyValue>();
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * Keeps the matching status with the greatest ORDEM. For example, if the rules for orders 1
	 * and 3 match note 55 and order 2 does not, the result is order 3. Returns null when nothing
	 * matches or no statuses exist.
	 */
	public static StatusFinanceiro findFinancialStatus(BigDecimal noteNumber) throws Exception {
		List<StatusFinanceiro> listStatus = listStatus();
		StatusFinanceiro currentFinacialStatus = null;
		for (StatusFinanceiro financialStatus : listStatus) {
			if (finishedStatus(noteNumber, financialStatus.getRegra())) {
				if (currentFinacialStatus == null
						|| financialStatus.getOrdem().intValue() > currentFinacialStatus.getOrdem().intValue()) {
					financialStatus.setIsAtual(true);
					currentFinacialStatus = financialStatus;
				} else
					financialStatus.setIsAtual(false);
			} else
				financialStatus.setIsAtual(false);
		}
		return currentFinacialStatus;
	}

	/**
	 * Loads a second, fresh list, so flags set inside findFinancialStatus do not carry over. With
	 * a current order of 3, mobile flags orders 1, 2 and 3 and web flags only 3. With no match,
	 * only ORDEM 1 is flagged.
	 */
	public static List<StatusFinanceiro> findStatusFinanceiro(BigDecimal nuFin, Boolean isMobile) throws Exception {
		List<StatusFinanceiro> listStatus = listStatus();
		StatusFinanceiro currentFinacialStatus = findFinancialStatus(nuFin);
		for (StatusFinanceiro financialStatus : listStatus) {
			if (currentFinacialStatus == null && 1 == financialStatus.getOrdem().intValue()
					|| (currentFinacialStatus != null
							&& currentFinacialStatus.getOrdem().intValue() == financialStatus.getOrdem().intValue()))
				financialStatus.setIsAtual(true);
			else if (isMobile)
				financialStatus.setIsAtual(currentFinacialStatus != null
						&& currentFinacialStatus.getOrdem().intValue() >= financialStatus.getOrdem().intValue());
			else
				financialStatus.setIsAtual(false);
		}
		return listStatus;
	}

	/**
	 * A blank rule never matches. Otherwise the rule becomes the body of an EXISTS subquery that
	 * can refer to the record through the PORTALCLIENTE alias. Any returned row counts as
	 * finished, and any SQL error counts as not finished.
	 */
	private static Boolean finishedStatus(BigDecimal nuFin, String rule) throws Exception {
		if (StringUtils.isEmpty(rule)) {
			return false;
		}
		try {
			JdbcWrapper jdbc = null;
			NativeSql sql = null;
			try {
				EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
				jdbc = dwfEntityFacade.getJdbcWrapper();
				sql = new NativeSql(jdbc);
				sql.appendSql("SELECT NUFIN FROM TGFFIN PORTALCLIENTE WHERE EXISTS ( ");
				sql.appendSql(rule);
				sql.appendSql(" ) AND PORTALCLIENTE.NUFIN = :NUFIN");
				sql.setNamedParameter("NUFIN", nuFin);
				ResultSet rs = sql.executeQuery();
				if (rs.next())
					return true;
				else
					return false;
			} finally {
				// Releasing in finally runs before the outer catch, so the connection is freed
				// even when the query throws.
				NativeSql.releaseResources(sql);
				JdbcWrapper.closeSession(jdbc);
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True as soon as a single status row exists. Errors give false.
	 */
	public static Boolean show() {
		JapeSession.SessionHandle hnd = null;
		DynamicVO statusVO;
		try {
			hnd = JapeSession.open();
			JapeWrapper statusDAO = JapeFactory.dao("PecStatusFinanceiro");
			statusVO = statusDAO.findOne("1 = 1");
			if (statusVO != null)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		} finally {
			JapeSession.close(hnd);
		}
	}

}
