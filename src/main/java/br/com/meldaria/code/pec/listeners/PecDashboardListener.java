/*
 * Guards dashboard records and keeps their parameters in step with them. Before an insert or
 * update, a record whose NUGDG gadget fails SkwDashboardGadgetHelper.validGadget is rejected with
 * a message requiring a single chart component and a single level. After an insert or update
 * succeeds, the dashboard's parameters are cleared and imported again through
 * SkwDashboardParameterHelper, keyed by CODDSB.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.adapter.skw.dashboard.helper.SkwDashboardGadgetHelper;
import br.com.meldaria.code.pec.adapter.skw.dashboard.helper.SkwDashboardParameterHelper;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;

public class PecDashboardListener extends PersistenceEventAdapter {
    private static final long serialVersionUID = 1L;

    @Override
    public void beforeInsert(PersistenceEvent event) throws Exception {
        var dashboardVO = (DynamicVO) event.getVo();

        BigDecimal nuGdg = dashboardVO.asBigDecimal("NUGDG");
        if (!SkwDashboardGadgetHelper.validGadget(nuGdg)) {
            throw new MGEModelException("Gadget inválido, deve ter apenas um componente de gráfico e deve ter apenas um nível.");
        }
    }

    @Override
    public void beforeUpdate(PersistenceEvent event) throws Exception {
        var dashboardVO = (DynamicVO) event.getVo();

        BigDecimal nuGdg = dashboardVO.asBigDecimal("NUGDG");
        if (!SkwDashboardGadgetHelper.validGadget(nuGdg)) {
            throw new MGEModelException("Gadget inválido, deve ter apenas um componente de gráfico e deve ter apenas um nível.");
        }
    }

    @Override
    public void afterInsert(PersistenceEvent event) throws Exception {
        var dashboardVO = (DynamicVO) event.getVo();

        BigDecimal codDsb = dashboardVO.asBigDecimal("CODDSB");
        cleanAndImportParameters(codDsb);
    }

    @Override
    public void afterUpdate(PersistenceEvent event) throws Exception {
        var dashboardVO = (DynamicVO) event.getVo();

        BigDecimal codDsb = dashboardVO.asBigDecimal("CODDSB");
        cleanAndImportParameters(codDsb);
    }

    /**
     * Shared by afterInsert and afterUpdate, so every saved dashboard gets this refresh, with the
     * clean call issued before the import for the same CODDSB.
     */
    private void cleanAndImportParameters(BigDecimal codDsb) {
        SkwDashboardParameterHelper.cleanParameters(codDsb);
        SkwDashboardParameterHelper.importParameters(codDsb);
    }
}
