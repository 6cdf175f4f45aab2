/*
 * Describes a dashboard gadget: its number, current level id, chart type and declared prompt
 * parameters, started through builder(nuGdg).
 */
package io.codetec.pec.domain.entity.dashboard;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;

@Builder(builderMethodName = "")
public class Gadget {
    private BigDecimal nuGdg;
    private String levelId;
    private String chartType;
    private List<Parameter> parameters;

    public static GadgetBuilder builder(BigDecimal nuGdg) {
        return new GadgetBuilder().nuGdg(nuGdg);
    }
}
