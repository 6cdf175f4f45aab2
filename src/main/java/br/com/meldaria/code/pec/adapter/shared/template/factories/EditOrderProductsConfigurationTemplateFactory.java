/*
 * Builds the template for the order products screen, combining order settings from the latest
 * new-order configuration record with fields from an injector and dynamic fields. initSettings
 * loads that record into settingsVO and then calls the helper methods, each of which reads
 * settingsVO and falls back to an empty, false or null value when no record was found. Errors
 * while loading are printed and swallowed, so buildTemplate still returns a template.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.code.pec.application.editorder.EditOrderProductFieldsInjector;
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

@SuppressWarnings("all")
public class EditOrderProductsConfigurationTemplateFactory extends ConfigurationTemplateFactory {

    private OriginEnum origin = OriginEnum.NEW_ORDER_PRODUCTS;
    private NewOrderSettings settings;
    /**
     * Holds the last loaded configuration record; the helpers depend on it being assigned before
     * the settings builder runs.
     */
    private DynamicVO settingsVO;

    @Override
    public NewOrderProductsTemplate buildTemplate(BigDecimal id) {
        initSettings();

        return NewOrderProductsTemplate.builder(origin)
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
            // Picks the record with the highest CODNPD; null here makes every helper return its
            // fallback.
            settingsVO = settingsDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");

            // If an exception is thrown before this assignment completes, settings keeps its
            // previous value, which is null on the first call.
            settings = NewOrderSettings.builder(getViewModes())
                    .setTime(buildTime())
                    .setShowStock(showStock())
                    .setNote(buildNote())
                    .setShowBudget(showBudget())
                    .build();

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            JapeSession.close(hnd);
        }
    }

    private List<DynamicField> buildFields(BigDecimal id) {
        List<DynamicField> list = new ArrayList<>();
        EditOrderProductFieldsInjector productsFieldsInjector = new EditOrderProductFieldsInjector();
        productsFieldsInjector.init();
        list.addAll(productsFieldsInjector.allDynamicField());
        // Injector fields come first in the list, followed by the dynamic fields for this origin.
        list.addAll(new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id).findAll());
        return list;
    }

    private List<ViewModeEnum> getViewModes(){
        List<ViewModeEnum> viewModes = new ArrayList<>();
        if (settingsVO == null){
            return viewModes;
        }
        // Modes are added in a fixed order: TABLE, then CARD, then LIST, each only when its column
        // is true.
        if(settingsVO.asBoolean("MODOGRID")){
            viewModes.add(ViewModeEnum.TABLE);
        }
        if(settingsVO.asBoolean("MODOCARD")){
            viewModes.add(ViewModeEnum.CARD);
        }
        if(settingsVO.asBoolean("MODOIMAGEM")){
            viewModes.add(ViewModeEnum.LIST);
        }
        return viewModes;
    }

    private OrderTime buildTime(){
        if(settingsVO == null){
            return OrderTime.builder(validTime()).build();
        }
        return OrderTime.builder(validTime())
                .setStart(settingsVO.asBigDecimal("HRENVINI") != null ? formataHHMM(settingsVO.asBigDecimal("HRENVINI")) : null)
                .setEnd(settingsVO.asBigDecimal("HRENVFIM") != null ? formataHHMM(settingsVO.asBigDecimal("HRENVFIM")) : null)
                .build();
    }

    private String formataHHMM(Object data){

        String strOrigem = data.toString();
        // After padding to four characters the text is split after two of them, so 1745 becomes
        // 17:45.
        strOrigem = StringUtils.padl(strOrigem, 4, '0');

        StringBuffer strHora = new StringBuffer();
        strHora.append(strOrigem.substring(0, 2));
        strHora.append(":");
        strHora.append(strOrigem.substring(2, 4));
        return strHora.toString();
    }

    private boolean validTime(){
        // Without a settings record there is no time window to enforce
        if(settingsVO == null){
            return true;
        }
        Timestamp now = TimeUtils.getNow();
        BigDecimal hrNow = br.com.meldaria.code.pec.utils.TimeUtils.formatDateToHour(now);
        BigDecimal start = settingsVO.asBigDecimal("HRENVINI");
        BigDecimal end = settingsVO.asBigDecimal("HRENVFIM");

        if(start == null && end == null){
            return true;
        }

        // Bounds are inclusive: with start 800 and end 1800, a current value of 1815 is above the
        // end and gives false, while exactly 800 or 1800 passes; a missing bound leaves that side
        // open.
        if(start != null && hrNow.compareTo(start) < 0) {
            return false;
        }

        if(end != null && hrNow.compareTo(end) > 0){
            return false;
        }
        return true;
    }

    private Note buildNote(){
        if(settingsVO == null){
            return null;
        }
        return Note.builder(settingsVO.asBoolean("USAOBS"))
                .setPlaceholder(settingsVO.asString("PLACEOBS"))
                .build();
    }

    private boolean showStock(){
        return settingsVO != null && settingsVO.asBoolean("VSSALDO");
    }

    private boolean showBudget(){
        // The system preference is consulted only when a record exists and its ORCAMENTO flag is
        // true.
        return settingsVO != null && (settingsVO.asBoolean("ORCAMENTO") && PreferenciasSistemaHelper.utilizaOrcamento());
    }

}
