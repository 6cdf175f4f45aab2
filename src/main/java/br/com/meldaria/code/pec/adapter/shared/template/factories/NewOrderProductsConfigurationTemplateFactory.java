/*
 * Builds the configuration template for the new-order products screen from the row of the
 * PecConfiguracaoNovoPedido entity with the highest CODNPD. buildTemplate first calls
 * initSettings, which opens a Jape session, stores that row in settingsVO and derives view modes,
 * the ordering time window, the stock, note and budget options into settings. The helper methods
 * all read settingsVO, so they only give meaningful results after it has been loaded. The
 * template's field list joins the product injector's fields with the dynamic fields found for the
 * origin. A failure while loading is printed and leaves settings unassigned, so the template can
 * carry null details.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.code.pec.application.neworder.products.ProductFieldsInjector;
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

public class NewOrderProductsConfigurationTemplateFactory extends ConfigurationTemplateFactory {

    /**
     * Fixed origin; its name is passed to SkwOriginEnum.valueOf, so a constant with the same name
     * must exist there or valueOf throws IllegalArgumentException.
     */
    private OriginEnum origin = OriginEnum.NEW_ORDER_PRODUCTS;
    private NewOrderSettings settings;
    private DynamicVO settingsVO;

    @Override
    public NewOrderProductsTemplate buildTemplate(BigDecimal id) {
        // Must run before the builder chain, because settingsVO, read for the placeholder, is only
        // assigned inside initSettings; the fields are then built with BigDecimal.ONE rather than
        // the id argument.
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
            // The subquery selects the row with the largest CODNPD; every helper below checks
            // settingsVO for null and falls back to defaults.
            settingsVO = settingsDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");

            // The builder arguments are evaluated after settingsVO is assigned on the previous
            // line, since each helper reads it.
            settings = NewOrderSettings.builder(getViewModes())
                    .setTime(buildTime())
                    .setShowStock(showStock())
                    .setNote(buildNote())
                    .setShowBudget(showBudget())
                    .build();
        } catch (Exception e) {
            // The exception is only printed; the finally block still closes the session, and
            // buildTemplate continues with whatever settings and settingsVO hold.
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
    }

    private List<DynamicField> buildFields(BigDecimal id) {
        List<DynamicField> list = new ArrayList<>();

        ProductFieldsInjector productsFieldsInjector = new ProductFieldsInjector();
        productsFieldsInjector.init();

        list.addAll(productsFieldsInjector.allDynamicField());

        // Dynamic fields are appended after the injector's fields, so the injector's fields come
        // first in the list.
        list.addAll(new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id).findAll());

        return list;
    }

    /**
     * Each enabled flag adds one mode, always in the order TABLE, CARD, LIST; with no
     * configuration row the list is empty.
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
     * The availability flag comes from validTime; start and end are only formatted when their
     * column holds a value, otherwise they stay null.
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
     * Treats the value as an HHMM number made four characters long with leading zeros; the first
     * two characters become hours and the next two minutes, so 1745 gives "17:45".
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
     * Returns true when there is no configuration or no bound is set; otherwise the current hour
     * from formatDateToHour is compared directly with HRENVINI and HRENVFIM, so all three must be
     * in the same numeric form.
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
        // Each bound is checked on its own, so a window with only a start or only an end still
        // works; both ends are inclusive, e.g. start 800, end 1800: hrNow 1800 passes, 1801 fails.
        if (start != null && hrNow.compareTo(start) < 0) {
            return false;
        }
        if (end != null && hrNow.compareTo(end) > 0) {
            return false;
        }

        return true;
    }

    /**
     * Without a configuration row there is no note at all; otherwise USAOBS decides whether it is
     * used and PLACEOBS supplies its placeholder.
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
     * The budget option needs both the row's ORCAMENTO flag and the system preference; the null
     * check comes first so asBoolean is never called on a missing row.
     */
    private boolean showBudget() {
        return this.settingsVO != null && settingsVO.asBoolean("ORCAMENTO") && PreferenciasSistemaHelper.utilizaOrcamento();
    }

}
