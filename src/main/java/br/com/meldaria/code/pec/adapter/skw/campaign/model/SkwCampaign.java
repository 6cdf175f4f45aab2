/*
 * Maps one campaign row from a DynamicVO into this mutable holder and then into the domain
 * Campaign. fromDynamicVO fills the fields in place and returns this. For the media it stores
 * either a Base64 copy of the IMAGEM blob or a link, which is taken from LINK when it contains
 * https and otherwise built by CampaignImage. toCampaign must run after fromDynamicVO, since it
 * reads campaignId as a long.
 */
package br.com.meldaria.code.pec.adapter.skw.campaign.model;

import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.jape.vo.DynamicVO;

import com.google.api.client.util.Base64;

import io.codetec.pec.domain.entity.campaign.Campaign;
import io.codetec.pec.domain.entity.shared.commons.enums.FileReturnType;

import java.math.BigDecimal;

public class SkwCampaign implements PecEntity<SkwCampaign> {

	private BigDecimal campaignId;

	private String title;

	private String description;

	private FileReturnType type;

	private String link;

	private String image;

	private Boolean active;

	/**
	 * Writing back is not supported: it returns null and does not touch vo.
	 */
	@Override
	public DynamicVO toDynamicVO(DynamicVO vo) throws Exception {
		return null;
	}

	@Override
	public SkwCampaign fromDynamicVO(DynamicVO campaignVO) throws Exception {

		this.setCampaignId(campaignVO.asBigDecimal("CODCPA"));

		this.setTitle(campaignVO.asString("TITULO"));

		this.setDescription(new String(campaignVO.asClob("DESCRICAO")));

		// Later steps call getAbbreviation on this value, so TIPO must resolve to a
		// FileReturnType.
		this.setType(FileReturnType.getReturnTypeByAbbreviation(campaignVO.asString("TIPO")));

		if ("I".equals(this.getType().getAbbreviation())) {
			
			byte[] imagemByte = campaignVO.asBlob("IMAGEM");

			if (imagemByte != null)
				this.setImage(Base64.encodeBase64String(imagemByte));

		} else {
			
			String link = campaignVO.asString("LINK");
			
			if (link != null && link.contains("https"))
				this.setLink(link);
			else {
				
				CampaignImage campaignImage = new CampaignImage(this.campaignId);

				this.setLink(campaignImage.buildLink());
			}
		}

		this.setActive(campaignVO.asBoolean("ATIVO"));

		return this;
	}

	public Campaign toCampaign() {
		
		// campaignId serves as both the builder key and the campaignId value; a null campaignId
		// fails here.
		final Campaign campaign = Campaign.builder(this.campaignId.longValue())
				
				.setCampaignId(this.campaignId.longValue()).setTitle(this.title).setDescription(this.description)
				
				.setType(this.type).setLink(this.link).setImage(this.image).setActive(this.active)
				
				.build();
		
		return campaign;
	}

	public BigDecimal getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(BigDecimal campaignId) {
		this.campaignId = campaignId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public FileReturnType getType() {
		return type;
	}

	public void setType(FileReturnType type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

}
