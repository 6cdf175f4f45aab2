/*
 * Gathers the new-order screen settings, started through builder(viewModes); time and note stay
 * null unless set, and showStock and showBudget default to false.
 */
package io.codetec.pec.domain.entity.neworder;

import io.codetec.pec.domain.entity.order.OrderTime;
import io.codetec.pec.domain.entity.order.enums.ViewModeEnum;

import java.util.List;

import lombok.Builder;

/**
 * New-order screen settings: view modes, sending time window, stock, note and budget options.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class NewOrderSettings {

    private List<ViewModeEnum> viewModes;

    private OrderTime time;

    private boolean showStock;

    private Note note;

    private boolean showBudget;

    public static NewOrderSettingsBuilder builder(List<ViewModeEnum> viewModes) {
        return new NewOrderSettingsBuilder().setViewModes(viewModes);
    }
}
