/*
 * Builds the service-order template for a given origin: the search placeholder from the
 * PecConfiguracaoOS row with the highest CODCOS and the origin's field list. buildTemplate runs
 * initConfig first so that the placeholder field is set before the builder reads it. If no row is
 * found or loading throws, the placeholder stays null and the template is still built with its
 * fields.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.code.pec.application.serviceorder.inject.ServiceOrderFieldsInjector;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.ServiceOrderTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ServiceOrderConfigurationFactory extends ConfigurationTemplateFactory {

    private OriginEnum origin;

    private String placeholder;

    public ServiceOrderConfigurationFactory(OriginEnum origin) {
        this.origin = origin;
    }

    @Override
    public ServiceOrderTemplate buildTemplate(BigDecimal id) {

        initConfig();

        List<DynamicField> fields = buildFields(id);

        return ServiceOrderTemplate
                .builder(this.origin)
                .setFields(fields)
                .setPlaceholder(placeholder)
                .build();

    }

    private void initConfig() {

        JapeSession.SessionHandle hnd = null;

        try {

            hnd = JapeSession.open();

            JapeWrapper configDAO = JapeFactory.dao("PecConfiguracaoOS");
            // The subquery picks the row with the largest CODCOS; when none is found the
            // placeholder is left unset.
            DynamicVO configVO = configDAO.findOne("CODCOS = (SELECT MAX(CODCOS) FROM PECCOS)");

            if (configVO != null) {
                this.placeholder = configVO.asString("PLACEBUSCA");
            }

        } catch (Exception e) {
            // Only printed; the session is closed in finally and buildTemplate proceeds with a
            // null placeholder.
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
    }

    private List<DynamicField> buildFields(BigDecimal id) {

        List<DynamicField> list = new ArrayList<>();

        ServiceOrderFieldsInjector serviceOrderFieldsInjector = new ServiceOrderFieldsInjector();
        serviceOrderFieldsInjector.init();

        list.addAll(serviceOrderFieldsInjector.allDynamicField());

        // The origin's name must match a SkwOriginEnum constant, otherwise valueOf throws
        // IllegalArgumentException; these fields follow the injector's.
        list.addAll(new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id).findAll());

        return list;
    }

}
