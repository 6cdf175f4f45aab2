/*
 * Builds the order-list template for a given origin from the PecConfiguracaoPedidos row with the
 * highest CODCPD plus that origin's field list. buildTemplate calls initConfig first, which fills
 * orderListSettings and placeholder inside a Jape session, and then collects the fields for the
 * passed id. When no row exists or loading fails, the settings keep their defaults and the
 * placeholder stays null. Settings live in instance fields and are mutated in place, so repeated
 * calls on one instance reuse the same settings object.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.code.pec.application.order.inject.OrderFieldsInjector;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import io.codetec.pec.domain.entity.orderrelease.OrderListSettings;
import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.OrderTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderConfigurationFactory extends ConfigurationTemplateFactory {

    private OriginEnum origin;

    /**
     * Created once per factory instance, filled by initConfig and handed to the template as the
     * same object.
     */
    private OrderListSettings orderListSettings = new OrderListSettings();

    private String placeholder;

    public OrderConfigurationFactory(OriginEnum origin) {
        this.origin = origin;
    }

    @Override
    public OrderTemplate buildTemplate(BigDecimal id) {

        initConfig();
        List<DynamicField> fields = buildFields(id);

        return OrderTemplate
                .builder(this.origin)
                .setFields(fields)
                .setDetails(orderListSettings)
                .setPlaceholder(placeholder)
                .build();
    }

    private void initConfig() {

        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            JapeWrapper configDAO = JapeFactory.dao("PecConfiguracaoPedidos");
            DynamicVO configVO = configDAO.findOne("CODCPD = (SELECT MAX(CODCPD) FROM PECCPD)");

            if (configVO != null) {
                this.orderListSettings.setUseOrderRelease(configVO.asBoolean("USALIBPED"));
                this.orderListSettings.setShowAttachment(configVO.asBoolean("EXBANEXO"));
                this.orderListSettings.setShowReport(configVO.asBoolean("EXBRELATORIO"));
                // Unlike the other options, this one ignores the row and depends only on both
                // system preferences being true.
                this.orderListSettings.setShowBudget(PreferenciasSistemaHelper.utilizaOrcamento() && PreferenciasSistemaHelper.listaOrcamentos());
                this.orderListSettings.setAttachDocuments(configVO.asBoolean("ANEXO"));
                // TIPOARQUIVO holds a comma-separated list of extensions, turned into the dotted
                // form by getFormattedFileTypes.
                this.orderListSettings.setFileType(getFormattedFileTypes(configVO.asString("TIPOARQUIVO")));

                this.placeholder = configVO.asString("PLACEPED");
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
    }

    private List<DynamicField> buildFields(BigDecimal id) {
        List<DynamicField> list = new ArrayList<>();

        OrderFieldsInjector orderFieldsInjector = new OrderFieldsInjector();
        orderFieldsInjector.init();

        list.addAll(orderFieldsInjector.allDynamicField());

        // The origin's name must match a SkwOriginEnum constant, otherwise valueOf throws
        // IllegalArgumentException.
        list.addAll(new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id).findAll());

        return list;
    }

    /**
     * Prefixes each comma-separated entry with a dot and appends a comma, keeping the trailing
     * one: "pdf,png" gives ".pdf,.png,". Entries are not trimmed, and a null input gives "*".
     */
    public String getFormattedFileTypes(String files) {
        String[] fileTypes = files != null ? files.split(",") : new String[0];

        if (fileTypes.length > 0) {
            String formattedFileTypes = "";

            for (String fileType : fileTypes) {
                formattedFileTypes += "." + fileType + ",";
            }

            return formattedFileTypes;
        }

        return "*";

    }

}
