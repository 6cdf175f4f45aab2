/*
 * Builds the new order template, whose only content is order settings taken from the latest
 * new-order configuration record. initSettings stores that record in settingsVO and then builds
 * the settings through helpers that read it: view modes, time window, stock display, note and
 * budget display. With no record each helper falls back to an empty list, an open window, false or
 * null. Exceptions while loading are printed and not rethrown.
 */
package br.com.meldaria.code.pec.adapter.shared.template.factories;

import br.com.meldaria.code.pec.adapter.shared.template.ConfigurationTemplateFactory;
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
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.domain.entity.template.NewOrderTemplate;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class NewOrderConfigurationTemplateFactory extends ConfigurationTemplateFactory {

    private OriginEnum origin = OriginEnum.NEW_ORDER;
    private NewOrderSettings settings;
    /**
     * Must be assigned before the helpers run, since each of them branches on it.
     */
    private DynamicVO settingsVO;

    @Override
    public NewOrderTemplate buildTemplate(BigDecimal id) {
        initSettings();
        // The id argument is not used; the template depends only on the configuration record.
        return NewOrderTemplate.builder(origin)
                .setDetails(settings)
                .build();
    }

    private void initSettings() {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            JapeWrapper settingsDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
            settingsVO = settingsDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");

            // A failure before this assignment finishes leaves settings at its previous value,
            // null on a first call, and that is what the builder receives.
            settings = NewOrderSettings.builder(getViewModes())
                    .setTime(buildTime())
                    .setShowStock(showStock())
                    .setNote(buildNote())
                    .setShowBudget(showBudget())
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
    }

    private List<ViewModeEnum> getViewModes() {
        List<ViewModeEnum> viewModes = new ArrayList<>();
        if (settingsVO == null) {
            return viewModes;
        }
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

    private OrderTime buildTime() {
        if (settingsVO == null) {
            return OrderTime.builder(validTime()).build();
        }
        return OrderTime.builder(validTime())
                .setStart(settingsVO.asBigDecimal("HRENVINI") != null ? formataHHMM(settingsVO.asBigDecimal("HRENVINI")) : null)
                .setEnd(settingsVO.asBigDecimal("HRENVFIM") != null ? formataHHMM(settingsVO.asBigDecimal("HRENVFIM")) : null)
                .build();
    }

    private String formataHHMM(Object data) {

        String strOrigem = data.toString();
        // The padded four-character text is split after two characters: 0930 becomes 09:30.
        strOrigem = StringUtils.padl(strOrigem, 4, '0');

        StringBuffer strHora = new StringBuffer();
        strHora.append(strOrigem.substring(0, 2));
        strHora.append(":");
        strHora.append(strOrigem.substring(2, 4));
        return strHora.toString();
    }

    private boolean validTime() {
        // Without a settings record there is no time window to enforce
        if (settingsVO == null) {
            return true;
        }
        Timestamp now = TimeUtils.getNow();
        BigDecimal hrNow = br.com.meldaria.code.pec.utils.TimeUtils.formatDateToHour(now);
        BigDecimal start = settingsVO.asBigDecimal("HRENVINI");
        BigDecimal end = settingsVO.asBigDecimal("HRENVFIM");

        if (start == null && end == null) {
            return true;
        }

        // Only strict comparisons reject, so both bounds are inclusive: with start 800 and end
        // 1800, a current value of 759 gives false and 800 gives true; a null bound is not
        // checked.
        if (start != null && hrNow.compareTo(start) < 0) {
            return false;
        }

        if (end != null && hrNow.compareTo(end) > 0) {
            return false;
        }
        return true;
    }

    private Note buildNote() {
        if (settingsVO == null) {
            return null;
        }
        return Note.builder(settingsVO.asBoolean("USAOBS"))
                .setPlaceholder(settingsVO.asString("PLACEOBS"))
                .build();
    }

    private boolean showStock() {
        return settingsVO != null && settingsVO.asBoolean("VSSALDO");
    }

    private boolean showBudget() {
        // Budget display needs a record, its ORCAMENTO flag and the system preference;
        // short-circuiting skips the preference when either earlier test fails.
        return settingsVO != null && (settingsVO.asBoolean("ORCAMENTO") && PreferenciasSistemaHelper.utilizaOrcamento());
    }
}
