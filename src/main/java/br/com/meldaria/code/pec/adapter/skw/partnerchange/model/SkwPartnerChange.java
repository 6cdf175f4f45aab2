/*
 * Holds one partner-and-contact row read from a JDBC ResultSet and converts it into the domain
 * PartnerChange. Data enters through the ResultSet constructor or the setters. toPartnerChange
 * copies all six fields unchanged, so whatever the query returns, nulls included, reaches the
 * domain object.
 */
package br.com.meldaria.code.pec.adapter.skw.partnerchange.model;

import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.partnerchange.PartnerChange;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SkwPartnerChange implements PecEntity<SkwPartnerChange> {
	
	private BigDecimal idPartner;
	private String partnerName;
	private String corporateName;
	private String cnpj;
	private BigDecimal idContact;
	private String contactName;
	
	public SkwPartnerChange() {}
	
	/**
	 * Reads the row the cursor is on, by column label. The caller must have advanced the cursor,
	 * and the query must select CODPARC, NOMEPARC, RAZAOSOCIAL, CNPJ, CODCTT and NOMECONTATO, or
	 * JDBC throws SQLException.
	 */
	public SkwPartnerChange(ResultSet rs) throws SQLException {
        setIdPartner(rs.getBigDecimal("CODPARC"));
        setPartnerName(rs.getString("NOMEPARC"));
        setCorporateName(rs.getString("RAZAOSOCIAL"));
        setCnpj(rs.getString("CNPJ"));
        setIdContact(rs.getBigDecimal("CODCTT"));
        setContactName(rs.getString("NOMECONTATO"));
	}

	@Override
	public DynamicVO toDynamicVO(DynamicVO entity) throws Exception {
		return null;
	}

	@Override
	public SkwPartnerChange fromDynamicVO(DynamicVO entity) throws Exception {
		return null;
	}
	
	/**
	 * The builder is keyed by the partner id, which is also set explicitly as a field. Two
	 * contacts of the same partner therefore yield two objects with the same key.
	 */
	public PartnerChange toPartnerChange() {
        PartnerChange partnerChange = PartnerChange.builder(idPartner)
        		.setIdPartner(idPartner)
        		.setPartnerName(partnerName)
        		.setCorporateName(corporateName)
        		.setCnpj(cnpj)
        		.setIdContact(idContact)
        		.setContactName(contactName)
        		.build();
        return partnerChange;
    }

	public BigDecimal getIdPartner() {
		return idPartner;
	}

	public void setIdPartner(BigDecimal idPartner) {
		this.idPartner = idPartner;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getCorporateName() {
		return corporateName;
	}

	public void setCorporateName(String corporateName) {
		this.corporateName = corporateName;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public BigDecimal getIdContact() {
		return idContact;
	}

	public void setIdContact(BigDecimal idContact) {
		this.idContact = idContact;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
}
