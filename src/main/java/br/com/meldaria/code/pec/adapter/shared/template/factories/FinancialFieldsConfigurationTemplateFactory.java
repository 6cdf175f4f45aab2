/*
 * Builds the financial template for the origin given at construction, with fields from a financial
 * injector plus dynamic fields, permissions, and a search placeholder. initConfig runs first and
 * copies the send-proof and show-report flags and the placeholder from the latest financial
 * configuration record. When no record exists or loading fails, permissions keep their current
 * values and the placeholder stays null on a first call.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.code.pec.application.financial.inject.FinancialFieldsInjector;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import io.codetec.pec.domain.entity.financial.Permissions;
import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.FinancialTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FinancialFieldsConfigurationTemplateFactory extends ConfigurationTemplateFactory {

    private OriginEnum origin;
    /**
     * Created once per factory and mutated by initConfig on each call, so values persist between
     * calls.
     */
    private Permissions permissions = new Permissions();
    private String placeholder;

    public FinancialFieldsConfigurationTemplateFactory(OriginEnum origin) {
        this.origin = origin;
    }

    @Override
    public FinancialTemplate buildTemplate(BigDecimal id) {
        initConfig();
        List<DynamicField> fields = buildFields(id);
        return FinancialTemplate.builder(origin)
                .setFields(fields)
                .setDetails(permissions)
                .setPlaceholder(placeholder)
                .build();
    }

    private void initConfig() {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            JapeWrapper configDAO = JapeFactory.dao("PecConfiguracaoFinanceiro");
            // Uses the financial configuration row with the highest CODCFI.
            DynamicVO configVO = configDAO.findOne("CODCFI = (SELECT MAX(CODCFI) FROM PECCFI)");
            if (configVO != null) {
                permissions.setSendProof(configVO.asBoolean("ENVIACOMPROVANTE"));
                permissions.setShowReport(configVO.asBoolean("EXBRELATORIO"));
                placeholder = configVO.asString("PLACEBUSCA");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
    }
    
    private List<DynamicField> buildFields(BigDecimal id) {
        List<DynamicField> list = new ArrayList<>();
        FinancialFieldsInjector financialFieldsInjector = new FinancialFieldsInjector();
        financialFieldsInjector.init();
        // Injector fields are listed before the dynamic fields looked up for this origin and id.
        list.addAll(financialFieldsInjector.allDynamicField());
        list.addAll(new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id).findAll());
        return list;
    }
}
