/*
 * Supports the save path: it reads an order header and its total, and it deletes every item row of
 * an order. removeAllItems loads the items through findAll, then deletes each one with
 * CACHelper.excluirItemNota. Around each call a session property is set to TRUE and then back to
 * FALSE.
 */
package br.com.meldaria.code.pec.adapter.skw.editorder.helper;

import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.dwf.services.ServiceUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.util.JapeSessionContext;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.comercial.centrais.CACHelper;
import br.com.meldaria.modelcore.facades.DWFCRUDFacade;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.ws.ServiceContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

public class SaveEditOrderHelper {

    public static DynamicVO findOriginalOrder(BigDecimal invoiceId) {
        DynamicVO orderVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", invoiceId);
        return orderVO;
    }

    public static BigDecimal findOriginalInvoiceValue(BigDecimal invoiceId) {
        DynamicVO orderVO = findOriginalOrder(invoiceId);
        // The total is read as stored in VLRNOTA.
        BigDecimal invoiceValue = orderVO.asBigDecimal("VLRNOTA");
        return invoiceValue;
    }

    public static void removeAllItems(BigDecimal invoiceId) throws Exception {
        ServiceContext ctx = ServiceContext.getCurrent();
        CACHelper cacHelper = new CACHelper();
        EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();
        // Every item is loaded before the loop starts, so the deletions do not change the
        // collection being walked.
        Collection<DynamicVO> itemsVOs = findAll(invoiceId);
        // The item DAO is fetched once and reused for every deletion.
        EntityDAO itemDAO = ((DWFCRUDFacade) ServiceUtils.getMGEFrontFacade().getDWFCrudFacade())
                .getEntityDAO("ItemNota");

        for (DynamicVO itemVO : itemsVOs) {
            // Items are keyed by the order number plus SEQUENCIA, which together identify one row.
            PersistentLocalEntity itemEntity = entityFacade.findEntityByPrimaryKey("ItemNota", new Object[]{itemVO.asBigDecimal("NUNOTA"), itemVO.asBigDecimal("SEQUENCIA")});

            // The property is TRUE only while excluirItemNota runs for this item.
            JapeSessionContext.putProperty("br.com.meldaria.com.CentralCompraVenda", Boolean.TRUE);
            cacHelper.excluirItemNota(itemVO, entityFacade, itemDAO, itemEntity, ctx);
            JapeSessionContext.putProperty("br.com.meldaria.com.CentralCompraVenda", Boolean.FALSE);
        }

    }

    /**
     * Rethrows query errors unchecked, so removeAllItems fails instead of deleting nothing.
     */
    private static Collection<DynamicVO> findAll(BigDecimal invoiceId) {
        Collection<DynamicVO> dynamicVOs = new ArrayList<>();

        JapeSession.SessionHandle hnd = null;
        try {

            // The session opened here is closed in the finally block, whether or not the query
            // fails.
            hnd = JapeSession.open();

            JapeWrapper itemsDAO = JapeFactory.dao("ItemNota");

            // Finds every item of the order with a single query that binds the id as a parameter.
            dynamicVOs = itemsDAO.find("NUNOTA = ?", new Object[]{invoiceId});

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            JapeSession.close(hnd);
        }
        return dynamicVOs;
    }

}
