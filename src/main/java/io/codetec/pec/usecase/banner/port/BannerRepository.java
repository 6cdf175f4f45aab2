package io.codetec.pec.usecase.banner.port;

import io.codetec.pec.domain.entity.banner.Banner;

import java.util.ArrayList;

/**
 * Port that lists the portal banners.
 */
public abstract class BannerRepository {

    /**
     * Implementations must return an ArrayList, not another List type.
     */
    public abstract ArrayList<Banner> listBanner() throws Exception;
}
