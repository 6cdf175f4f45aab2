/*
 * Immutable snapshot of the values used for a price lookup. Partner, company, note template,
 * place, negotiation type, salesman and region come from the PecPriceParameter, while idTab and
 * nuTab come from the PecPrice. The constructor is the only place that writes the fields and the
 * getters only read them, so an instance never changes after it is built.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.products.model;

import br.com.meldaria.code.pec.adapter.shared.neworder.PecPrice;
import br.com.meldaria.code.pec.adapter.shared.neworder.model.PecPriceParameter;

import java.math.BigDecimal;

public class PecPriceInformation {

	private BigDecimal idPartner;

	private BigDecimal idCompany;

	private BigDecimal idTab;

	private BigDecimal nuTab;

	private BigDecimal noteTemplate; 
	
	private BigDecimal idPlace;

	private BigDecimal idNegotiationType;

	private BigDecimal idSalesman;

	private BigDecimal idRegion;
	
	/**
	 * Both arguments must be non-null, because each one is dereferenced. The fields keep whatever
	 * references the two sources return at this moment.
	 */
	public PecPriceInformation(PecPriceParameter parameter, PecPrice pecPrice) {
		this.idPartner  = parameter.getIdPartner();
		this.idCompany  = parameter.getIdCompany();
		this.idTab      = pecPrice.getIdTab();
		this.nuTab      = pecPrice.getNuTab();
		this.noteTemplate = parameter.getNoteTemplate();
		this.idPlace = parameter.getIdPlace();
		this.idNegotiationType = parameter.getIdNegotiationType();
		this.idSalesman = parameter.getIdSalesman();
		this.idRegion = parameter.getIdRegion();
	}
	
	public BigDecimal getIdPartner() {
		return idPartner;
	}

	public BigDecimal getIdCompany() {
		return idCompany;
	}

	public BigDecimal getIdTab() {
		return idTab;
	}

	public BigDecimal getNuTab() {
		return nuTab;
	}

	public BigDecimal getNoteTemplate() {
		return noteTemplate;
	}

	public BigDecimal getIdPlace() {
		return idPlace;
	}

	public BigDecimal getIdNegotiationType() {
		return idNegotiationType;
	}

	public BigDecimal getIdSalesman() {
		return idSalesman;
	}

	public BigDecimal getIdRegion() {
		return idRegion;
	}
	
	
}
