/*
 * Builds the budget details template for the origin given at construction from two inputs: the
 * dynamic fields found for that origin and id, and list settings whose report flag comes from the
 * database. initConfig must run before the builder is called, because it mutates the settings
 * object handed to setDetails. Any exception while reading configuration is printed and ignored,
 * leaving the settings as they were.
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
import io.codetec.pec.domain.entity.template.BudgetDetailsTemplate;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class BudgetDetailsConfigurationFactory extends ConfigurationTemplateFactory {

    private OriginEnum origin;
    /**
     * One instance per factory, shared across calls; a later call that finds no configuration
     * record leaves the earlier report flag untouched.
     */
    private BudgetListSettings budgetListSettings = new BudgetListSettings();

    public BudgetDetailsConfigurationFactory(OriginEnum origin) {
        this.origin = origin;
    }

    @Override
    public BudgetDetailsTemplate buildTemplate(BigDecimal id) {
        initConfig();
        List<DynamicField> fields = buildFields(id);
        return BudgetDetailsTemplate.builder(origin)
                .setFields(fields)
                .setDetails(budgetListSettings)
                .build();
    }

    private void initConfig() {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            JapeWrapper configDAO = JapeFactory.dao("PecConfiguracaoPedidos");
            // Selects the configuration row with the highest CODCPD and uses it only as a presence
            // check before the report lookup.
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
        // valueOf needs the origin's text to equal a SkwOriginEnum constant name, otherwise
        // IllegalArgumentException escapes buildTemplate.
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
                // Reports true only when the CODNPD 1 row exists and its NURFEORC column is
                // non-null.
                return rs.getBigDecimal("NURFEORC") != null;
            } else {
                return false;
            }
        } finally {
            JdbcWrapper.closeSession(jdbc);
        }
    }
}
