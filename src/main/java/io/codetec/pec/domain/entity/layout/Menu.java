package io.codetec.pec.domain.entity.layout;

import io.codetec.pec.domain.entity.layout.enums.IconType;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.Getter;

/**
 * An additional menu entry of a built screen, with its list and form permissions.
 */
@Getter
@Builder(builderMethodName = "", setterPrefix = "set")
public class Menu {

    private BigDecimal id;
    private String name;
    private boolean showList;
    private boolean showForm;
    private IconType icon;

    /**
     * showList and showForm are primitives and default to false when the builder does not set
     * them.
     */
    public static MenuBuilder builder(BigDecimal id, String name) {
        return new MenuBuilder().setId(id).setName(name);
    }
}
