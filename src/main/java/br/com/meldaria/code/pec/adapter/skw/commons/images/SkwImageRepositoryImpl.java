/*
 * Adapts the ImageRepository port by delegating to ImageHelper.downloadImage, which returns the
 * image as a Base64 JPEG string, or null when it cannot be read.
 */
package br.com.meldaria.code.pec.adapter.skw.commons.images;

import br.com.meldaria.code.pec.adapter.skw.commons.images.helper.ImageHelper;
import br.com.meldaria.code.pec.utils.LogUtils;

import io.codetec.pec.domain.entity.shared.commons.enums.ImageOriginEnum;
import io.codetec.pec.usecase.commons.image.port.ImageRepository;

import org.apache.log4j.Logger;

public class SkwImageRepositoryImpl extends ImageRepository {

    private static final Logger LOGGER = new LogUtils(SkwImageRepositoryImpl.class).getLogger();

    @Override
    public String getImage(Object pk, ImageOriginEnum origin) throws Exception {
        String image = ImageHelper.downloadImage(origin, pk);
        return image;
    }
}
