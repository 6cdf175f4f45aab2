/*
 * Lists the active banners of one company as domain Banner objects. It reads the company id from a
 * session property, passes it to SkwBannerHelper for the database query, and converts each
 * SkwBanner row model with toBanner.
 */
package br.com.meldaria.code.pec.adapter.skw.banner;

import br.com.meldaria.code.pec.adapter.skw.banner.helper.SkwBannerHelper;
import br.com.meldaria.code.pec.adapter.skw.banner.model.SkwBanner;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.core.JapeSession;

import io.codetec.pec.domain.entity.banner.Banner;
import io.codetec.pec.usecase.banner.port.BannerRepository;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SkwBannerRepositoryImpl extends BannerRepository {

    private final static Logger LOGGER = new LogUtils(SkwBannerRepositoryImpl.class).getLogger();

    @Override
    public ArrayList<Banner> listBanner() throws Exception {
        // A null property is passed on as is, and the helper then selects layouts with no company
        // (CODEMP IS NULL) rather than all companies.
        BigDecimal companyId = (BigDecimal) JapeSession.getProperty("br.com.meldaria.code.pec.banner.listBanner.companyId");
        ArrayList<SkwBanner> skwBannerList = SkwBannerHelper.listBanner(companyId);
        ArrayList<Banner> bannerList = new ArrayList<>();

        for(SkwBanner banner : skwBannerList){
            bannerList.add(banner.toBanner());
        }

        return bannerList;
    }
}
