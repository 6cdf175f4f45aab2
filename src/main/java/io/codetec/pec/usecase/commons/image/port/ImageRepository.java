package io.codetec.pec.usecase.commons.image.port;

import io.codetec.pec.domain.entity.shared.commons.enums.ImageOriginEnum;

/**
 * Port that loads an image of a given origin.
 */
public abstract class ImageRepository {

    /**
     * Returns the image as a String; pk is untyped, so any key shape compiles.
     */
    public abstract String getImage(Object pk, ImageOriginEnum origin) throws Exception;
}
