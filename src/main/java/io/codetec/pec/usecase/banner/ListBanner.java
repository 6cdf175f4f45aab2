/*
 * Returns the portal banners by delegating to a BannerRepository, with no filtering or paging.
 */
package io.codetec.pec.usecase.banner;

import io.codetec.pec.domain.entity.banner.Banner;
import io.codetec.pec.usecase.banner.port.BannerRepository;

import java.util.ArrayList;

/**
 * Lists the portal banners.
 */
public class ListBanner {

    private final BannerRepository repository;

    public ListBanner(BannerRepository repository) {
        this.repository = repository;
    }

    /**
     * Returns the repository's list as is; it is an ArrayList, not a page.
     */
    public ArrayList<Banner> listBanner() throws Exception {
        return repository.listBanner();
    }
}
