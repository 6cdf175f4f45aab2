/*
 * Shared state for one custom request: the origin and the user, partner and contact ids, alongside
 * either a paged request or a plain request. The constructor used decides which half is filled.
 * The paged one creates a page response, the other creates both a single and a list response, and
 * the unused fields stay null. PecCustomModel checks whether the page request is null to decide
 * where its field metadata comes from, so the choice of constructor matters downstream.
 */
package br.com.meldaria.code.pec.adapter.custom.infrastructure;

import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;

public class PecCustomContext<T extends PecCustomModel> {
	
	private String entity;
	private OriginEnum origin;
	private BigDecimal idUser;
	private BigDecimal idPartner;
	private BigDecimal idContact;
	
	private PecCustomPageRequest pageRequest;
	private PecCustomPageResponse<T> pageResponse;
	
	private PecCustomRequest request;
	private PecCustomResponse<T> response;
	private PecCustomListResponse<T> listResponse;
	
	/**
	 * Starts false and is only turned on by defaultResponse() or its setter; it is read through
	 * isDefaultResponse.
	 */
	private boolean defaultResponse;

	public PecCustomContext(PecCustomPageRequest pageRequest, BigDecimal idUser, BigDecimal idPartner, BigDecimal idContact) {
		this.pageRequest = pageRequest;
		// Origin is copied from the page request once, at construction; later changes to the
		// request's origin do not reach this copy, though setOrigin can replace it.
		this.origin = this.pageRequest.getOrigin();
		this.idUser = idUser;
		this.idPartner = idPartner;
		this.idContact = idContact;
		// Created after every other field is assigned and given this context; entity stays null in
		// both constructors until setEntity is called.
		this.pageResponse = new PecCustomPageResponse<T>(this);
	}

	public PecCustomContext(PecCustomRequest request, BigDecimal idUser, BigDecimal idPartner, BigDecimal idContact) {
		this.request = request;
		this.origin = request.getOrigin();
		this.idUser = idUser;
		this.idPartner = idPartner;
		this.idContact = idContact;
		this.response = new PecCustomResponse<>(this);
		this.listResponse = new PecCustomListResponse<>(this);
	}
	
	public void defaultResponse() {
		this.defaultResponse = true;
	}

	public String getEntity() {
		return entity;
	}

	public OriginEnum getOrigin() {
		return origin;
	}

	public BigDecimal getIdUser() {
		return idUser;
	}

	public BigDecimal getIdPartner() {
		return idPartner;
	}

	public BigDecimal getIdContact() {
		return idContact;
	}

	public PecCustomPageRequest getPageRequest() {
		return pageRequest;
	}

	public PecCustomPageResponse<T> getPageResponse() {
		return pageResponse;
	}

	public PecCustomRequest getRequest() {
		return request;
	}

	public PecCustomResponse<T> getResponse() {
		return response;
	}

	public PecCustomListResponse<T> getListResponse() {
		return listResponse;
	}

	public boolean isDefaultResponse() {
		return defaultResponse;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public void setOrigin(OriginEnum origin) {
		this.origin = origin;
	}

	public void setIdUser(BigDecimal idUser) {
		this.idUser = idUser;
	}

	public void setIdPartner(BigDecimal idPartner) {
		this.idPartner = idPartner;
	}

	public void setIdContact(BigDecimal idContact) {
		this.idContact = idContact;
	}

	public void setPageRequest(PecCustomPageRequest pageRequest) {
		this.pageRequest = pageRequest;
	}

	public void setPageResponse(PecCustomPageResponse<T> pageResponse) {
		this.pageResponse = pageResponse;
	}

	public void setRequest(PecCustomRequest request) {
		this.request = request;
	}

	public void setResponse(PecCustomResponse<T> response) {
		this.response = response;
	}

	public void setListResponse(PecCustomListResponse<T> listResponse) {
		this.listResponse = listResponse;
	}

	public void setDefaultResponse(boolean defaultResponse) {
		this.defaultResponse = defaultResponse;
	}

}
