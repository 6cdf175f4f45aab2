package io.codetec.pec.domain.entity.shared.commons.enums;

/**
 * Where an image served by the image use case comes from.
 */
public enum ImageOriginEnum {

    LOGO,
    BANNER,
    FAVICON,
    CAMPAIGN,
    WALLPAPER
}
