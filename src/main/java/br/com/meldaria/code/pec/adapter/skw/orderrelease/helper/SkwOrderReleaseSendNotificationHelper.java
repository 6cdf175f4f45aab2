/*
 * Creates an AvisoSistema notice telling one user that an invoice has been released. It also looks
 * up that user from the PecConfiguracaoPedidos row with key 1. SkwOrderReleaseHelper calls
 * findNotificationUser first and calls sendNotification only when it returns a user.
 */
package br.com.meldaria.code.pec.adapter.skw.orderrelease.helper;

import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;

public class SkwOrderReleaseSendNotificationHelper {

    private static final LogUtils LOGGER = new LogUtils(SkwOrderReleaseSendNotificationHelper.class);

    /**
     * Starts from the facade's default AvisoSistema value object, fills in title, description with
     * the invoice number, importance 1, type P and the target CODUSU, then persists it with
     * createEntity.
     */
    public static void sendNotification(BigDecimal invoiceId, BigDecimal notificationUser) throws Exception {

        final EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
        final DynamicVO avisoSistema = (DynamicVO) dwfEntityFacade.getDefaultValueObjectInstance("AvisoSistema");

        avisoSistema.setProperty("IDENTIFICADOR", "PERSONALIZADO");
        avisoSistema.setProperty("IMPORTANCIA", BigDecimal.ONE);
        avisoSistema.setProperty("TITULO", "Nota Liberada");
        avisoSistema.setProperty("DESCRICAO", "A nota de número " + invoiceId + " foi liberada!");
        avisoSistema.setProperty("TIPO", "P");
        avisoSistema.setProperty("CODUSU", notificationUser);

        dwfEntityFacade.createEntity("AvisoSistema", (EntityVO)avisoSistema);
        avisoSistema.setProperty("NUAVISO", null);
    }

    /**
     * Returns CODUSU from the configuration row with primary key 1; a null value means no notice
     * is sent.
     */
    public static BigDecimal findNotificationUser() throws Exception {
        JapeWrapper configDAO = JapeFactory.dao("PecConfiguracaoPedidos");
        DynamicVO configVO = configDAO.findByPK(BigDecimal.ONE);

        return configVO.asBigDecimal("CODUSU");
    }

}
