/*
 * Works out which configured order stage a sales invoice has reached, by running each stage's SQL
 * rule against its TGFCAB header row. listStatus loads every PecEtapasPedido row as a
 * SkwOrderStatus. findOrderStatus tests each rule through statusFinished and keeps the
 * highest-ordered stage that matches. findOrderStatusSteps builds on that result to mark the steps
 * shown to the user. listStatusKeyValue gives the same stages as key/value pairs and caches them
 * in LIST_STATUS, and show reports whether any stage is configured at all.
 */
package br.com.meldaria.code.pec.adapter.skw.order.helper;

import br.com.meldaria.code.pec.adapter.skw.order.model.SkwOrderStatus;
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
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SkwOrderStatusHelper {

    /**
     * Holds the list built by the last successful listStatusKeyValue call; it starts empty and a
     * failed load leaves the previous contents in place.
     */
    public static List<KeyValue> LIST_STATUS = new ArrayList<>();

    /**
     * Opens its own JAPE session, reads every stage row with an always-true filter and converts
     * each one via fromDynamicVO. Any failure, including a bad row, yields an empty list rather
     * than a partial one, and the session is closed in every case.
     */
    public static List<SkwOrderStatus> listStatus() {

        List<SkwOrderStatus> listStatus = new ArrayList<>();

        JapeSession.SessionHandle hnd = null;

        try {

            hnd = JapeSession.open();
            final JapeWrapper statusDAO = JapeFactory.dao("PecEtapasPedido");

            Collection<DynamicVO> statusVOs = statusDAO.find(" 1= 1 ");
            for (DynamicVO statusVo : statusVOs) {
                SkwOrderStatus skwOrderStatus = new SkwOrderStatus();
                listStatus.add(skwOrderStatus.fromDynamicVO(statusVo));
            }
            return listStatus;

        } catch (Exception e) {
            return new ArrayList<>();
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Swallows any exception from the overload and falls back to an empty list, so callers never
     * see a checked exception.
     */
    public static List<KeyValue> listStatusKeyValue() {
        try {
            return listStatusKeyValue(false);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Each pair uses ORDEM as key, TITULO as value and COR as colour. LIST_STATUS is reassigned
     * only after the whole loop succeeds; an error returns a fresh empty list and leaves the cache
     * untouched.
     */
    public static List<KeyValue> listStatusKeyValue(Boolean update) throws Exception{

        List<KeyValue> listStatus = new ArrayList<>();

        JapeSession.SessionHandle hnd = null;

        try {

            hnd = JapeSession.open();
            final JapeWrapper statusDAO = JapeFactory.dao("PecEtapasPedido");

            Collection<DynamicVO> statusVOs = statusDAO.find(" 1 = 1 ");
            for (DynamicVO statusVO : statusVOs) {
                KeyValue.KeyValueBuilder keyValueBuilder = KeyValue.builder(statusVO.asBigDecimal("ORDEM"), statusVO.asString("TITULO")).cor(statusVO.asString("COR"));
                listStatus.add(keyValueBuilder.build());
            }
            LIST_STATUS = listStatus;
            return listStatus;

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * This method finds the status in database and marks as current the one with
     * the highest order whose rule matches the invoice.
     *
     * @return Status
     */
    public static SkwOrderStatus findOrderStatus(BigDecimal invoiceId) throws Exception {

        List<SkwOrderStatus> listStatus = SkwOrderStatusHelper.listStatus();

        SkwOrderStatus currentOrderStatus = null;

        // Example: stages with order 1, 2 and 3 whose rules match for 1 and 3 give stage 3. On
        // equal orders the first one met is kept, and if nothing matches the result is null.
        for (SkwOrderStatus orderStatus : listStatus) {
            if (
                statusFinished(invoiceId, orderStatus.getRule()) &&
                (currentOrderStatus == null || orderStatus.getOrder() > currentOrderStatus.getOrder())
            ) {
                orderStatus.setIsCurrent(true);
                currentOrderStatus = orderStatus;
            } else {
                orderStatus.setIsCurrent(false);
            }
        }
        return currentOrderStatus;
    }



    public static List<SkwOrderStatus> findOrderStatusSteps(BigDecimal invoiceId, Boolean isMobile) throws Exception{

        List<SkwOrderStatus> listStatus = SkwOrderStatusHelper.listStatus();
        // Loads the stages a second time, so the flags set inside findOrderStatus are on a
        // different list and are recomputed here.
        SkwOrderStatus currentOrderStatus = SkwOrderStatusHelper.findOrderStatus(invoiceId);

        for (SkwOrderStatus orderStatus : listStatus) {
            // With no matching stage, order 1 is treated as current so the first step is
            // highlighted. Otherwise only the stage whose order equals the found one qualifies.
            if (
                ((currentOrderStatus == null && 1 == orderStatus.getOrder()) ||
                (currentOrderStatus != null && currentOrderStatus.getOrder().equals(orderStatus.getOrder())))
            ) {
                orderStatus.setIsCurrent(true);
            } else {
                // Mobile also flags every earlier step. Example: with current order 3, steps 1, 2
                // and 3 are true and step 4 is false; on desktop only step 3 is true.
                if (isMobile) {
                    orderStatus.setIsCurrent(currentOrderStatus != null && currentOrderStatus.getOrder() >= orderStatus.getOrder());
                } else {
                    orderStatus.setIsCurrent(false);
                }
            }
        }

        return listStatus;
    }



    /**
     * Returns null for an empty rule or when no header row matches NUNOTA. Otherwise it returns
     * the first column of the rule's result, read as a timestamp.
     */
    private static Timestamp findCompletionDate(BigDecimal invoiceId, String rule) throws Exception {

        if (StringUtils.isEmpty(rule)) {
            return null;
        }

        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            // The rule is embedded as a scalar subquery over the header aliased CAB, so it must
            // yield a single value that can be read as a timestamp.
            sql.appendSql("SELECT (");
            sql.appendSql(rule);
            sql.appendSql(" ) FROM TGFCAB CAB ");
            sql.appendSql(" WHERE CAB.NUNOTA = :NUNOTA");

            sql.setNamedParameter("NUNOTA", invoiceId);

            ResultSet rs = sql.executeQuery();

            // Se possuir resultado, retorna a data, caso contrário, retorna null
            if (rs.next()) {
                return rs.getTimestamp(1);
            } else {
                return null;
            }
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * @return true, if any results found for rule||false, if query execution not return results or throws exception.
     */
    private static Boolean statusFinished(BigDecimal invoiceId, String rule) throws Exception {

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

                // The rule is wrapped in EXISTS and may refer to the outer alias CABPORTALCLIENTE;
                // SkwOrderStatus rewrites ${NUNOTA} to that alias for this reason. A row comes
                // back only when the rule finds something for this invoice.
                sql.appendSql("SELECT NUNOTA FROM TGFCAB CABPORTALCLIENTE WHERE EXISTS ");
                sql.appendSql(" ( ");
                sql.appendSql(rule);
                sql.appendSql(" ) AND CABPORTALCLIENTE.NUNOTA = :NUNOTA");

                sql.setNamedParameter("NUNOTA", invoiceId);

                ResultSet rs = sql.executeQuery();

                // Se possuir resultado, retorna, caso contrário, retorna false como status não finalizado
                if (rs.next()) {
                    return true;
                } else {
                    return false;
                }
            } finally {
                NativeSql.releaseResources(sql);
                JdbcWrapper.closeSession(jdbc);
            }

        } catch (Exception e) {
            // Any failure while building or running the rule counts as "not finished", so a broken
            // rule simply never matches instead of aborting findOrderStatus.
            return false;
        }
    }

    /**
     * True when at least one stage row exists; a lookup error also yields false.
     */
    public static Boolean show() {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();
            final JapeWrapper statusDAO = JapeFactory.dao("PecEtapasPedido");

            DynamicVO statusVO = statusDAO.findOne("1 = 1");

            if (statusVO != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            JapeSession.close(hnd);
        }
    }
}
