/*
 * Abstract port behind ListCampaign and FindCampaign.
 */
package io.codetec.pec.usecase.campaign.port;

import io.codetec.pec.domain.entity.campaign.Campaign;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;

import java.math.BigDecimal;

/**
 * Port for listing campaigns and reading one campaign.
 */
public abstract class CampaignRepository {

    /**
     * One page of campaigns per call, driven by searchRequest.
     */
    public abstract PageResponse<Campaign> listCampaign(SearchRequest searchRequest) throws Exception;

    /**
     * Loads one campaign by its BigDecimal id.
     */
    public abstract Campaign findCampaignDetail(BigDecimal campaignId) throws Exception;
}
