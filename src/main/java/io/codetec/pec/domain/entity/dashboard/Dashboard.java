package io.codetec.pec.domain.entity.dashboard;

import lombok.Builder;

/**
 * A dashboard offered in the portal menu, with the gadget it shows.
 */
@Builder(builderMethodName = "")
public class Dashboard {

    private Integer codDsb;

    private String title;

    private Gadget gadget;

    /**
     * Unprefixed builder: codDsb is required, and gadget stays null unless set.
     */
    public static DashboardBuilder builder(Integer codDsb) {
        return new DashboardBuilder().codDsb(codDsb);
    }
}
