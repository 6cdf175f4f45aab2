/*
 * Carries per-call data for an extension: the user, partner and contact codes, the origin, and the
 * request with its response holders. Two constructors set up the two call shapes: a paged request
 * gets a PecPageResponse, a single request gets a PecResponse and a PecListResponse, and the
 * holders of the other shape stay null. PecModel checks getPageRequest() for null to tell which
 * shape it is in, and each response holder is given this context.
 */
package br.com.meldaria.code.pec.extensions;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;

import java.math.BigDecimal;

public class PecContexto<T extends PecModel> {

	private String entity;
	private BigDecimal codUsu;
	private BigDecimal codParc;
	private BigDecimal codContato;
	private OrigemConfigEnum origem;
	private PecPageRequest pageRequest;
	private PecPageResponse<T> pageResponse;
	private PecRequest request;
	private PecResponse<T> response;
	private PecListResponse<T> listResponse;
	private boolean defaultResponse;

	/**
	 * The origin is read from the request at once, so pageRequest must not be null.
	 */
	public PecContexto(PecPageRequest pageRequest, BigDecimal codUsu, BigDecimal codParc, BigDecimal codContato) {
		this.pageRequest = pageRequest;
		setOrigem(this.pageRequest.getOrigem());
		setCodUsu(codUsu);
		setCodParc(codParc);
		setCodContato(codContato);
		this.pageResponse = new PecPageResponse<>(this);
	}

	/**
	 * Same rule for the single request: it must not be null, and pageRequest stays null, which is
	 * what PecModel tests.
	 */
	public PecContexto(PecRequest request, BigDecimal codUsu, BigDecimal codParc, BigDecimal codContato) {
		this.request = request;
		setOrigem(this.request.getOrigem());
		setCodUsu(codUsu);
		setCodParc(codParc);
		setCodContato(codContato);
		this.response = new PecResponse<>(this);
		this.listResponse = new PecListResponse<>(this);
	}

	/**
	 * One-way flag: nothing here sets it back to false.
	 */
	public void defaultResponse() {
		this.defaultResponse = true;
	}

	public BigDecimal getCodUsu() {
		return codUsu;
	}

	public void setCodUsu(BigDecimal codUsu) {
		this.codUsu = codUsu;
	}

	public BigDecimal getCodParc() {
		return codParc;
	}

	public void setCodParc(BigDecimal codParc) {
		this.codParc = codParc;
	}

	public BigDecimal getCodContato() {
		return codContato;
	}

	public void setCodContato(BigDecimal codContato) {
		this.codContato = codContato;
	}

	public PecPageRequest getPageRequest() {
		return pageRequest;
	}

	public PecPageResponse<T> getPageResponse() {
		return pageResponse;
	}

	public PecResponse<T> getResponse() {
		return response;
	}

	public PecListResponse<T> getListResponse() {
		return listResponse;
	}

	/**
	 * Protected, so only same-package code and subclasses read the origin; PecModel.getOrigem
	 * reaches it this way.
	 */
	protected OrigemConfigEnum getOrigem() {
		return origem;
	}

	private void setOrigem(OrigemConfigEnum origem) {
		this.origem = origem;
	}

	public PecRequest getRequest() {
		return request;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public boolean isDefaultResponse() {
		return defaultResponse;
	}
}
