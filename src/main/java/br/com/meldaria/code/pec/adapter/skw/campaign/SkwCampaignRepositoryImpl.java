/*
 * Adapts campaign queries to the CampaignRepository port: listing delegates to SkwCampaignHelper
 * for the page rows and the total count, both driven by the same SearchRequest, and converts each
 * SkwCampaign to a domain Campaign. The detail lookup loads one PecCampanhas record by id through
 * BancoUtils and maps it the same way.
 */
package br.com.meldaria.code.pec.adapter.skw.campaign;

import br.com.meldaria.code.pec.adapter.skw.campaign.helper.SkwCampaignHelper;
import br.com.meldaria.code.pec.adapter.skw.campaign.model.SkwCampaign;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import io.codetec.pec.domain.entity.campaign.Campaign;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.campaign.port.CampaignRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class SkwCampaignRepositoryImpl extends CampaignRepository {

    private static final Logger LOGGER = new LogUtils(SkwCampaignRepositoryImpl.class).getLogger();

    @Override
    public PageResponse<Campaign> listCampaign(SearchRequest searchRequest) throws Exception {
        Collection<SkwCampaign> allCampaignsDTO = SkwCampaignHelper.listCampaign(searchRequest);
        List<Campaign> allCampaigns = new ArrayList<>();

        for (SkwCampaign campaignDTO : allCampaignsDTO) {
            allCampaigns.add(campaignDTO.toCampaign());
        }
        // Page and size are echoed from the request and must be non-null, since intValue is called
        // on them; the total comes from a second query, not from the size of this page.
        return new PageResponse<>(allCampaigns, SkwCampaignHelper.countCampaigns(searchRequest), searchRequest.getPage().intValue(), searchRequest.getSize().intValue());
    }

    @Override
    public Campaign findCampaignDetail(BigDecimal campaignId) throws Exception {
        DynamicVO campaignVO = null;
        Campaign Campaign = null;

        try {
            campaignVO = (DynamicVO) BancoUtils.findEntityVO("PecCampanhas", campaignId);
            SkwCampaign skwCampaign = new SkwCampaign();
            // fromDynamicVO returns the populated instance, so the conversion to the domain type
            // is chained directly.
            Campaign = skwCampaign.fromDynamicVO(campaignVO).toCampaign();

        } catch (Exception e) {
            // A failed lookup is reported as "not found"; a failure while mapping an existing VO
            // is rethrown as is.
            if (campaignVO == null) {
                throw new MGEModelException("Campanha nï¿½o encontrada!");
            }
            throw e;
        }
        return Campaign;
    }
}
