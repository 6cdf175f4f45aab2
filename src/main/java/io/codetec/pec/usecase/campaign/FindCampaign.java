/*
 * Reads the detail of one campaign by id through CampaignRepository.
 */
package io.codetec.pec.usecase.campaign;

import io.codetec.pec.domain.entity.campaign.Campaign;
import io.codetec.pec.usecase.campaign.port.CampaignRepository;

import java.math.BigDecimal;

public class FindCampaign {

    private final CampaignRepository repository;

    public FindCampaign(CampaignRepository repository) {
        this.repository = repository;
    }

    /**
     * Returns whatever the repository produces for campaignId, including any exception it throws.
     */
    public Campaign findCampaignDetail(BigDecimal campaignId) throws Exception {
        return repository.findCampaignDetail(campaignId);
    }
}
