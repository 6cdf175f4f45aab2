/*
 * Returns a page of campaigns selected by a SearchRequest, delegating to CampaignRepository.
 */
package io.codetec.pec.usecase.campaign;

import io.codetec.pec.domain.entity.campaign.Campaign;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.campaign.port.CampaignRepository;

public class ListCampaign {

    private final CampaignRepository repository;

    public ListCampaign(CampaignRepository repository) {
        this.repository = repository;
    }

    /**
     * The same Campaign type is used for list rows and for the detail read by FindCampaign.
     */
    public PageResponse<Campaign> listCampaign(SearchRequest searchRequest) throws Exception {
        return repository.listCampaign(searchRequest);
    }
}
