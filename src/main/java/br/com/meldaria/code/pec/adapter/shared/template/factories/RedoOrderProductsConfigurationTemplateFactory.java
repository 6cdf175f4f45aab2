/*
 * Builds the products template for redoing an order, reusing the new-order setup: the same
 * PecConfiguracaoNovoPedido row with the highest CODNPD and the NEW_ORDER_PRODUCTS origin.
 * buildTemplate calls initSettings, which loads that row into settingsVO inside a Jape session and
 * derives view modes, time window, stock, note and budget options into settings. The helpers all
 * depend on settingsVO having been assigned first. Only the field list differs from the new-order
 * factory, since it starts with the redo-order product injector's fields.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.code.pec.application.redoorder.RedoOrderProductFieldsInjector;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import com.meldaria.util.StringUtils;
import com.meldaria.util.TimeUtils;

import io.codetec.pec.domain.entity.neworder.NewOrderSettings;
import io.codetec.pec.domain.entity.neworder.Note;
import io.codetec.pec.domain.entity.order.OrderTime;
import io.codetec.pec.domain.entity.order.enums.ViewModeEnum;
import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.NewOrderProductsTemplate;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class RedoOrderProductsConfigurationTemplateFactory extends ConfigurationTemplateFactory {

    /**
     * The dynamic fields are looked up under the new-order products origin, so redo and new order
     * share that field configuration.
     */
    private OriginEnum origin = OriginEnum.NEW_ORDER_PRODUCTS;
    private NewOrderSettings settings;
    private DynamicVO settingsVO;

    @Override
    public NewOrderProductsTemplate buildTemplate(BigDecimal id) {
        // Runs first, because settingsVO, which the placeholder expression reads, is only assigned
        // there; the fields are built with BigDecimal.ONE, not the id argument.
        initSettings();
        return NewOrderProductsTemplate
                .builder(origin)
                .setDetails(settings)
                .setFields(buildFields(BigDecimal.ONE))
                .setPlaceholder(settingsVO != null ? settingsVO.asString("PLACEHOLDER") : null)
                .build();
    }

    private void initSettings() {

        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            JapeWrapper settingsDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
            // Takes the row with the largest CODNPD; a null result makes each helper below fall
            // back to defaults.
            settingsVO = settingsDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");

            settings = NewOrderSettings.builder(getViewModes())
                    .setTime(buildTime())
                    .setShowStock(showStock())
                    .setNote(buildNote())
                    .setShowBudget(showBudget())
                    .build();
        } catch (Exception e) {
            // Only printed; the finally block still closes the session, and settings stays
            // unassigned if the failure came before the builder finished.
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
    }

    private List<DynamicField> buildFields(BigDecimal id) {
        List<DynamicField> list = new ArrayList<>();

        // This injector is the only difference from the new-order flow and supplies the fields
        // that come first in the list.
        RedoOrderProductFieldsInjector productsFieldsInjector = new RedoOrderProductFieldsInjector();
        productsFieldsInjector.init();

        list.addAll(productsFieldsInjector.allDynamicField());

        list.addAll(new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id).findAll());

        return list;
    }

    /**
     * Adds TABLE, CARD and LIST in that fixed order for each enabled flag; an empty list when
     * there is no configuration.
     */
    private List<ViewModeEnum> getViewModes() {
        List<ViewModeEnum> viewModes = new ArrayList<ViewModeEnum>();
        if (settingsVO == null) return viewModes;

        if (settingsVO.asBoolean("MODOGRID")) {
            viewModes.add(ViewModeEnum.TABLE);
        }
        if (settingsVO.asBoolean("MODOCARD")) {
            viewModes.add(ViewModeEnum.CARD);
        }
        if (settingsVO.asBoolean("MODOIMAGEM")) {
            viewModes.add(ViewModeEnum.LIST);
        }

        return viewModes;
    }

    /**
     * validTime supplies the availability flag; start and end are formatted only when their column
     * has a value.
     */
    private OrderTime buildTime() {
        if (settingsVO == null) {
            return OrderTime.builder(validTime()).build();
        }

        return OrderTime.builder(validTime())
                .setStart(settingsVO.asBigDecimal("HRENVINI") != null ? formataHHMM(settingsVO.asBigDecimal("HRENVINI")) : null)
                .setEnd(settingsVO.asBigDecimal("HRENVFIM") != null ? formataHHMM(settingsVO.asBigDecimal("HRENVFIM")) : null)
                .build();
    }

    /**
     * Makes the value four characters with leading zeros and splits it into hours and minutes, so
     * 930 gives "09:30".
     */
    private String formataHHMM(Object data) {

        String strOrigem = data.toString();
        strOrigem = StringUtils.padl(strOrigem, 4, '0');
        StringBuffer strHora = new StringBuffer();

        strHora.append(strOrigem.substring(0, 2));
        strHora.append(":");
        strHora.append(strOrigem.substring(2, 4));

        return strHora.toString();
    }

    /**
     * True when no configuration or neither bound is set; the current hour from formatDateToHour
     * is compared as a number with both columns, which must share its form.
     */
    private boolean validTime() {
        if (settingsVO == null) {
            return true;
        }

        Timestamp now = TimeUtils.getNow();
        BigDecimal hrNow = br.com.meldaria.code.pec.utils.TimeUtils.formatDateToHour(now);
        BigDecimal start = settingsVO.asBigDecimal("HRENVINI");
        BigDecimal end = settingsVO.asBigDecimal("HRENVFIM");

        //se os dois estiverem setados, verifica as duas validacoes
        if (start == null && end == null) {
            return true;
        }
        // Bounds are inclusive and checked independently: start 900 alone rejects 859 and accepts
        // any later hour.
        if (start != null && hrNow.compareTo(start) < 0) {
            return false;
        }
        if (end != null && hrNow.compareTo(end) > 0) {
            return false;
        }

        return true;
    }

    /**
     * Without a configuration row the note is null; otherwise USAOBS and PLACEOBS configure it.
     */
    private Note buildNote() {
        if (settingsVO == null) {
            return null;
        }

        return Note.builder(settingsVO.asBoolean("USAOBS"))
                .setPlaceholder(settingsVO.asString("PLACEOBS"))
                .build();
    }

    private boolean showStock() {
        return this.settingsVO != null && settingsVO.asBoolean("VSSALDO");
    }

    /**
     * Needs the row flag and the system budget preference together; the null check runs first.
     */
    private boolean showBudget() {
        return this.settingsVO != null && settingsVO.asBoolean("ORCAMENTO") && PreferenciasSistemaHelper.utilizaOrcamento();
    }

}
