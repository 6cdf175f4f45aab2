/*
 * Builds the budget template for the origin given at construction, combining the dynamic fields
 * found for that origin and id with list settings read from the database. buildTemplate runs
 * initConfig first, which fills the report flag of the settings object only when an order
 * configuration record exists, and then gathers the fields; the builder receives both. Database
 * failures in the configuration step are printed and swallowed, so the template is still built
 * with whatever the settings object already holds.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import io.codetec.pec.domain.entity.budget.BudgetListSettings;
import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.BudgetTemplate;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class BudgetConfigurationFactory extends ConfigurationTemplateFactory {

    private OriginEnum origin;
    /**
     * Created once per factory and reused by every buildTemplate call, so a flag set by an earlier
     * call stays if a later call finds no configuration record or fails.
     */
    private BudgetListSettings budgetListSettings = new BudgetListSettings();

    public BudgetConfigurationFactory(OriginEnum origin) {
        this.origin = origin;
    }

    @Override
    public BudgetTemplate buildTemplate(BigDecimal id) {
        initConfig();
        List<DynamicField> fields = buildFields(id);
        return BudgetTemplate.builder(origin)
                .setFields(fields)
                .setDetails(budgetListSettings)
                .build();
    }

    private void initConfig() {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            JapeWrapper configDAO = JapeFactory.dao("PecConfiguracaoPedidos");
            // Takes the row with the highest CODCPD; the record is only tested for presence and
            // none of its columns are read.
            DynamicVO configVO = configDAO.findOne("CODCPD = (SELECT MAX(CODCPD) FROM PECCPD)");
            if (configVO != null) {
                budgetListSettings.setGenerateReport(hasReport());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
    }

    private List<DynamicField> buildFields(BigDecimal id) {
        List<DynamicField> list = new ArrayList<>();
        // The origin's text must match a SkwOriginEnum constant name exactly, or valueOf throws
        // IllegalArgumentException, which is not caught and leaves buildTemplate.
        list.addAll(new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id).findAll());
        return list;
    }

    private static Boolean hasReport() throws Exception {
        JdbcWrapper jdbc = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            NativeSql sql = new NativeSql(jdbc);
            sql.appendSql("SELECT NURFEORC FROM PECNPD WHERE CODNPD = 1");
            ResultSet rs = sql.executeQuery();

            if (rs.next()) {
                // A row with CODNPD 1 whose NURFEORC is set gives true; a null NURFEORC or no such
                // row gives false.
                return rs.getBigDecimal("NURFEORC") != null;
            } else {
                return false;
            }
        } finally {
            JdbcWrapper.closeSession(jdbc);
        }
    }
}
