/*
 * Returns an image as a String for a key and an ImageOriginEnum by delegating to ImageRepository.
 */
package io.codetec.pec.usecase.commons.image;

import io.codetec.pec.domain.entity.shared.commons.enums.ImageOriginEnum;
import io.codetec.pec.usecase.commons.image.port.ImageRepository;

/**
 * Returns the image of the given origin and key.
 */
public class GetImage {

    private final ImageRepository repository;

    public GetImage(ImageRepository repository) {
        this.repository = repository;
    }

    /**
     * pk is an Object, so the key type for each origin is left to the repository.
     */
    public String getImage(Object pk, ImageOriginEnum origin) throws Exception {
        return repository.getImage(pk, origin);
    }
}
