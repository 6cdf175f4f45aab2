/*
 * Builds the order-details template for a given origin: attachment settings from the
 * PecConfiguracaoPedidos row with the highest CODCPD plus the origin's field list. buildTemplate
 * runs initConfig before buildFields; initConfig fills orderDetailsSettings inside a Jape session
 * and leaves its defaults when no row is found or loading throws. The settings object is a field
 * mutated in place, so repeated calls on one instance reuse it.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.code.pec.application.order.inject.OrderDetailsFieldsInjector;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import io.codetec.pec.domain.entity.order.OrderDetailsSettings;
import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.OrderDetailsTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailsConfigurationFactory extends ConfigurationTemplateFactory {

    private OriginEnum origin;

    /**
     * Filled by initConfig and passed to the template as the same object.
     */
    private OrderDetailsSettings orderDetailsSettings = new OrderDetailsSettings();

    public OrderDetailsConfigurationFactory(OriginEnum origin) {
        this.origin = origin;
    }

    @Override
    public OrderDetailsTemplate buildTemplate(BigDecimal id) {

        initConfig();
        List<DynamicField> fields = buildFields(id);

        return OrderDetailsTemplate
                .builder(this.origin)
                .setFields(fields)
                .setDetails(orderDetailsSettings)
                .build();
    }

    private void initConfig() {

        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            JapeWrapper configDAO = JapeFactory.dao("PecConfiguracaoPedidos");
            DynamicVO configVO = configDAO.findOne("CODCPD = (SELECT MAX(CODCPD) FROM PECCPD)");

            // Only the attachment flag and the allowed file types are copied from the row;
            // everything else in the settings keeps its default.
            if (configVO != null) {
                this.orderDetailsSettings.setAttachDocuments(configVO.asBoolean("ANEXO"));
                this.orderDetailsSettings.setFileType(getFormattedFileTypes(configVO.asString("TIPOARQUIVO")));
            }


        } catch (Exception e) {
            // The exception is only printed; the session is still closed and the template is built
            // with default settings.
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
    }

    private List<DynamicField> buildFields(BigDecimal id) {
        List<DynamicField> list = new ArrayList<>();

        OrderDetailsFieldsInjector orderDetailsFieldsInjector = new OrderDetailsFieldsInjector();
        orderDetailsFieldsInjector.init();

        list.addAll(orderDetailsFieldsInjector.allDynamicField());

        // The origin's name must match a SkwOriginEnum constant, otherwise valueOf throws
        // IllegalArgumentException.
        list.addAll(new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id).findAll());

        return list;
    }

    /**
     * Each comma-separated entry gets a leading dot and a trailing comma, so "jpg" gives ".jpg,"
     * and a null input gives "*".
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
