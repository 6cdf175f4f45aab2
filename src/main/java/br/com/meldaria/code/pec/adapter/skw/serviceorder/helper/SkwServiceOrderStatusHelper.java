/*
 * Loads the PecStatusOrdemServico rows and works out which status a service order has reached.
 * findServiceOrderStatus runs each status's SQL rule against the order through FinishedStatus and
 * keeps the matching status with the highest ORDEM. findOrderStatusSteps then flags a freshly
 * loaded list from that result. listStatusKeyValue turns the same rows into KeyValue pairs cached
 * in LIST_STATUS. Each database access closes its session or JDBC resources in finally, and load
 * or query failures yield an empty list or false.
 */
package br.com.meldaria.code.pec.adapter.skw.serviceorder.helper;

import br.com.meldaria.code.pec.model.StatusOrdemServico;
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

public class SkwServiceOrderStatusHelper {

    /**
     * Replaced by listStatusKeyValue(Boolean) on each successful load; it is empty until then and
     * stays unchanged when a load fails.
     */
    public static List<KeyValue> LIST_STATUS = new ArrayList<>();
    /**
     * The 1 = 1 filter matches every row, and each call builds new objects, so callers may set
     * their isAtual flags freely; any exception yields an empty list.
     */
    public static List<StatusOrdemServico> listStatus() {

        List<StatusOrdemServico> listStatus = new ArrayList<>();
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            JapeWrapper statusDAO = JapeFactory.dao("PecStatusOrdemServico");

            Collection<DynamicVO> statusVOs = statusDAO.find(" 1= 1 ");

            for (DynamicVO statusVo :  statusVOs) {
                listStatus.add(new StatusOrdemServico(statusVo));
            }

            return listStatus;
        } catch (Exception e) {
            return new ArrayList<>();
        } finally {
            JapeSession.close(hnd);
        }
    }

    public static List<KeyValue> listStatusKeyValue() {
        try {
            return listStatusKeyValue(false);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * ORDEM and TITULO feed the builder and COR goes to cor; exceptions are printed and give an
     * empty list without touching LIST_STATUS.
     */
    public static List<KeyValue> listStatusKeyValue(Boolean update) throws Exception {

        List<KeyValue> listStatus = new ArrayList<>();
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            JapeWrapper statusDAO = JapeFactory.dao("PecStatusOrdemServico");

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
     * Tests each status through FinishedStatus, one query per status, and keeps the highest ORDEM
     * among matches, or null if none: rules matching for statuses 1 and 3 give status 3. Only a
     * strictly greater ORDEM replaces the current pick, so on a tie the earlier one stays.
     */
    public static StatusOrdemServico findServiceOrderStatus(BigDecimal numOS) throws Exception {
        List<StatusOrdemServico> listaStatus = SkwServiceOrderStatusHelper.listStatus();
        StatusOrdemServico statusOSAtual = null;
        for (StatusOrdemServico statusOS : listaStatus) {

            if (FinishedStatus(numOS, statusOS.getRegra()) && (statusOSAtual == null || statusOS.getOrdem().intValue() > statusOSAtual.getOrdem().intValue())) {
                statusOS.setIsAtual(true);
                statusOSAtual = statusOS;
            } else {
                statusOS.setIsAtual(false);
            }
        }
        return statusOSAtual;
    }

    public static List<StatusOrdemServico> findOrderStatusSteps(BigDecimal numOS, Boolean isMobile) throws Exception {

        List<StatusOrdemServico> listStatus = SkwServiceOrderStatusHelper.listStatus();
        StatusOrdemServico actualSOStatus = null;
        actualSOStatus = SkwServiceOrderStatusHelper.findServiceOrderStatus(numOS);

        for (StatusOrdemServico statusOS : listStatus) {

            // With no matching rule, the status with ORDEM 1 is the one shown as current.
            if ((actualSOStatus == null && 1 == statusOS.getOrdem().intValue())
                    || (actualSOStatus != null && actualSOStatus.getOrdem() == statusOS.getOrdem())) {
                statusOS.setIsAtual(true);
            } else if(isMobile) {
                // On mobile every step up to the current one is marked, so with current ORDEM 3,
                // steps 1, 2 and 3 all show as reached.
                statusOS.setIsAtual(actualSOStatus != null && actualSOStatus.getOrdem().intValue() >= statusOS.getOrdem().intValue());
            } else {
                statusOS.setIsAtual(false);
            }

        }
        return listStatus;
    }

    /**
     * The rule is placed inside EXISTS ( ... ) of a query on TCSOSE aliased PORTALCLIENTE, so it
     * must be a SELECT fragment that may refer to PORTALCLIENTE; a row for the bound NUMOS means
     * reached.
     */
    private static Boolean FinishedStatus(BigDecimal numOs, String rule) throws Exception {

        // A status without a rule never counts as reached and runs no query.
        if (StringUtils.isEmpty(rule))
            return false;

        try {

            JdbcWrapper jdbc = null;
            NativeSql sql = null;
            try {
                EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
                jdbc = dwfEntityFacade.getJdbcWrapper();
                sql = new NativeSql(jdbc);

                sql.appendSql("SELECT NUMOS FROM TCSOSE PORTALCLIENTE WHERE EXISTS ( ");
                sql.appendSql(rule);
                sql.appendSql(" ) AND PORTALCLIENTE.NUMOS = :NUMOS");
                sql.setNamedParameter("NUMOS", numOs);
                ResultSet rs = sql.executeQuery();
                if (rs.next()) {
                    return true;
                }
                return false;

            } finally {
                NativeSql.releaseResources(sql);
                JdbcWrapper.closeSession(jdbc);
            }

        } catch (Exception e) {
            // A rule that fails to run counts as not reached rather than aborting the status
            // search.
            return false;
        }

    }

    /**
     * True when at least one status row exists; errors give false.
     */
    public static Boolean show() {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            JapeWrapper statusDAO = JapeFactory.dao("PecStatusOrdemServico");
            DynamicVO statusVO = statusDAO.findOne("1 = 1");
            if (statusVO != null) return true;
            return false;
        } catch(Exception e){
            return false;
        } finally {
            JapeSession.close(hnd);
        }
    }

}
