package io.codetec.pec.domain.entity.campaign;

import io.codetec.pec.domain.entity.shared.commons.enums.FileReturnType;

import lombok.Builder;

/**
 * A marketing campaign shown in the portal, with its image inline (Base64) or as a link.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class Campaign {

    /**
     * No getters or setters are generated. All values come from builder(campaignId), which
     * requires the id.
     */
    private Long campaignId;

    private String title;

    private String description;

    private FileReturnType type;

    private String link;

    private String image;

    private Boolean active;

    public static CampaignBuilder builder(Long campaignId) {
        return new CampaignBuilder().setCampaignId(campaignId);
    }
}
