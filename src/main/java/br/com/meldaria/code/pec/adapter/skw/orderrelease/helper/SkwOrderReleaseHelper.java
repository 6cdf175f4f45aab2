/*
 * Lists, counts, approves and denies customer orders awaiting release, scoped to the partner of
 * the user logged in through PecAuth. listOrderRelease and countOrderRelease share one WHERE
 * clause from buildQuery so paging and totals agree. Approve and deny both load the header,
 * require the PENDING release status and then write the new status plus the acting user. Only
 * approval goes on to notify the user configured in PecConfiguracaoPedidos.
 */
package br.com.meldaria.code.pec.adapter.skw.orderrelease.helper;

import br.com.meldaria.code.pec.adapter.skw.orderrelease.model.SkwOrderRelease;
import br.com.meldaria.code.pec.adapter.skw.orderrelease.model.enums.SkwInvoiceReleaseStatusEnum;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.search.SearchRequest;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SkwOrderReleaseHelper {

    private static final LogUtils LOGGER = new LogUtils(SkwOrderReleaseHelper.class);

    public static Collection<SkwOrderRelease> listOrderRelease(SearchRequest searchRequest) {

        ArrayList<SkwOrderRelease> allOrders = new ArrayList<>();
        // Every query here is limited to this partner's orders, so one partner never sees
        // another's.
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();

        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();
            final EntityFacade dwf = EntityFacadeFactory.getDWFFacade();

            FinderWrapper find = new FinderWrapper("CabecalhoNota", buildQuery(partnerId, searchRequest.getSearch()));
            // Sorting by PECSTATUSLIB first groups orders by release status before the
            // invoice-number and date ordering.
            find.setOrderBy("PECSTATUSLIB DESC, NUNOTA DESC, DTNEG DESC");

            FinderWrapper.Pagination pagination = new FinderWrapper.Pagination();
            pagination.setPage(searchRequest.getPage());
            pagination.setPageSize(searchRequest.getSize());

            find.setPagination(pagination);

            Collection<DynamicVO> ordersVOs = dwf.findByDynamicFinderAsVO(find);

            for (DynamicVO orderVO : ordersVOs) {
                SkwOrderRelease orderRelease = new SkwOrderRelease();
                orderRelease.fromDynamicVO(orderVO);
                allOrders.add(orderRelease);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Errors are logged and the rows gathered so far are still returned, usually none.
            LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listOrderRelease", "Ocorreu um erro ao realizar listagem da liberação dos pedidos.");
        } finally {
            JapeSession.close(hnd);
        }

        return allOrders;
    }

    public static int countOrderRelease(SearchRequest searchRequest) {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();

            BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();

            sql = new NativeSql(jdbc);

            // The filter from buildQuery is appended raw after WHERE, so it must stay a valid
            // boolean expression over TGFCAB columns.
            sql.appendSql("SELECT COUNT(*) AS ORDERS_COUNT FROM TGFCAB WHERE ")
                .appendSql(buildQuery(partnerId, searchRequest.getSearch()));

            ResultSet rs = sql.executeQuery();

            if (!rs.next()) {
                // Returns 0 both when no row comes back and, through the fall-through after the
                // catch, on any error.
                return 0;
            }

            return rs.getInt("ORDERS_COUNT");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        return 0;
    }

    public static boolean userOrderRelease(BigDecimal configId, BigDecimal partnerId) throws Exception {

        // Configuration is always read from primary key 1; configId is not used in the lookup.
        JapeWrapper configDAO = JapeFactory.dao("PecConfiguracaoPedidos");
        DynamicVO configVO = configDAO.findByPK(BigDecimal.ONE);

        JapeWrapper partnerDAO = JapeFactory.dao("Parceiro");
        DynamicVO partnerVO = partnerDAO.findByPK(partnerId);

        if (configVO == null || partnerVO == null) {
            return false;
        }

        // Release is in use only when both the global configuration and the partner have USALIBPED
        // set; a missing row of either kind means false.
        return configVO.asBoolean("USALIBPED") && partnerVO.asBoolean("USALIBPED");
    }


    public static SkwInvoiceReleaseStatusEnum approveOrderRelease(BigDecimal invoiceId) throws Exception {
        DynamicVO orderVO = findOrder(invoiceId);

        if (orderVO == null) {
            throw new MGEModelException("Pedido não encontrado.");
        }

        SkwInvoiceReleaseStatusEnum status = SkwInvoiceReleaseStatusEnum.getStatusByAbbreviation(orderVO.asString("PECSTATUSLIB"));

        // canChangeReleaseStatus returns false only for PENDING, so this throws for every other
        // status, including an abbreviation that maps to null. Only pending orders can be
        // approved.
        if (canChangeReleaseStatus(status)) {
            throw new MGEModelException("Esse pedido não pode ser aprovado.");
        }

        // The status is written before the notification, so a failure while notifying leaves the
        // order already approved.
        changeReleaseStatus(invoiceId, SkwInvoiceReleaseStatusEnum.APPROVED);

        // A notice is created only when the configuration names a user in CODUSU.
        BigDecimal notificationUser = SkwOrderReleaseSendNotificationHelper.findNotificationUser();
        if(notificationUser != null? true : false) {
            SkwOrderReleaseSendNotificationHelper.sendNotification(invoiceId, notificationUser);
        }

        return SkwInvoiceReleaseStatusEnum.APPROVED;
    }

    public static SkwInvoiceReleaseStatusEnum denyOrderRelease(BigDecimal invoiceId) throws Exception {
        DynamicVO orderVO = findOrder(invoiceId);

        if (orderVO == null) {
            throw new MGEModelException("Pedido não encontrado.");
        }

        SkwInvoiceReleaseStatusEnum status = SkwInvoiceReleaseStatusEnum.getStatusByAbbreviation(orderVO.asString("PECSTATUSLIB"));

        // Same rule as approval: only a PENDING order can be denied.
        if (canChangeReleaseStatus(status)) {
            throw new MGEModelException("Esse pedido não pode ser negado.");
        }

        changeReleaseStatus(invoiceId, SkwInvoiceReleaseStatusEnum.DENIED);

        return SkwInvoiceReleaseStatusEnum.DENIED;
    }

    /**
     * Records the new status abbreviation and the current user as PECUSULIBERADOR, so the list can
     * show who released or denied the order.
     */
    private static void changeReleaseStatus(BigDecimal invoiceId, SkwInvoiceReleaseStatusEnum status) throws Exception{
        Map<String, Object> fields = new HashMap<>();

        fields.put("PECSTATUSLIB", status.getAbbreviation());
        fields.put("PECUSULIBERADOR", PecAuth.getCurrent().getIdUser());

        BancoUtils.atualizar("CabecalhoNota", invoiceId, fields);
    }

    private static boolean canChangeReleaseStatus(SkwInvoiceReleaseStatusEnum status) {
        if (SkwInvoiceReleaseStatusEnum.PENDING.equals(status)) {
            return false;
        }
        return true;
    }

    private static DynamicVO findOrder(BigDecimal invoiceId) {
        DynamicVO orderVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", invoiceId);
        return orderVO;
    }

    /**
     * Base filter: PECLIBPEDIDO 'S', a non-null PECORG, TIPMOV 'P' and CODPARC equal to the
     * partner.
     */
    private static String buildQuery(BigDecimal partnerId, String search) {

        StringBuilder query = new StringBuilder("PECLIBPEDIDO = 'S' AND PECORG IS NOT NULL AND TIPMOV = 'P' AND CODPARC = ");
        query.append(partnerId);

        // Rows with PECORC set are hidden unless the system both uses and lists them; a null
        // PECORC counts as 'N'.
        if (!PreferenciasSistemaHelper.utilizaOrcamento() || !PreferenciasSistemaHelper.listaOrcamentos()) {
            query.append( " AND NULLVALUE(PECORC, 'N') = 'N'");
        }

        // Every $[SEARCH} placeholder is replaced at once. Example: a search for O'Neil becomes
        // '%O''Neil%' in each LIKE, matched against invoice number, date, value, releaser name or
        // contact name.
        if (!StringUtils.isEmpty(search)) {

            query.append(" AND (NUNOTA LIKE '%$[SEARCH}%' ");
            query.append("OR DTNEG LIKE '%$[SEARCH}%' ");
            query.append("OR VLRNOTA LIKE '%$[SEARCH}%' ");
            query.append("OR UPPER((SELECT NOME FROM PECUSU WHERE CODUSU = TGFCAB.PECUSULIBERADOR)) LIKE UPPER('%$[SEARCH}%') ");
            query.append("OR UPPER((SELECT NOMECONTATO FROM TGFCTT WHERE CODCONTATO = TGFCAB.PECCTT AND CODPARC = TGFCAB.PECPARC)) LIKE UPPER('%$[SEARCH}%'))");

            // Escape single quotes so the search text stays inside the SQL literal
            return query.toString().replace("$[SEARCH}", search.replace("'", "''"));
        }

        return query.toString();

    }

}
