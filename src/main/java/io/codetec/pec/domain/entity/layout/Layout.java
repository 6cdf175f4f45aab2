/*
 * Gathers a company's portal look: colour, company id, the Logo, Favicon and Wallpapper images,
 * the WhatsApp button and additional menu entries. It is started through builder(id, description),
 * and every other part stays null if not set.
 */
package io.codetec.pec.domain.entity.layout;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * The portal look of a company: colour, images, WhatsApp button and extra menus.
 */
@Getter
@Builder(builderMethodName = "", setterPrefix = "set")
public class Layout {

    private BigDecimal id;
    private String description;
    private String color;
    private BigDecimal idCompany;
    private Logo logo;
    private Favicon favicon;
    private Wallpapper wallpapper;
    private WhatsApp whatsApp;
    private List<Menu> additionalMenus;

    public static LayoutBuilder builder(BigDecimal id, String description) {
        return new LayoutBuilder().setId(id).setDescription(description);
    }
}
