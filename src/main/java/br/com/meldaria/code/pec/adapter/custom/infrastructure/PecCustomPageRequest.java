/*
 * Describes one paged search: origin, an id, the search request, extra parameters and optional
 * field injectors. Each constructor resolves page and size from the search request, defaulting to
 * 0 and 20 when they are absent. It then loads all dynamic fields for the origin and id into a
 * name-keyed map. The three constructors differ only in whether caller parameters and injectors
 * are taken: the first always starts with an empty parameter map, and the first two leave
 * injectors null.
 */
package br.com.meldaria.code.pec.adapter.custom.infrastructure;

import br.com.meldaria.code.pec.adapter.shared.commons.PecInterator;
import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;

import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PecCustomPageRequest {

	private OriginEnum origin;
	private BigDecimal id;
	private SearchRequest searchRequest;

	private Map<String, PecCustomDynamicField> fields;
	private Map<String, Object> parameters;
	private List<DynamicFieldInject> dynamicFieldInjectors;

	private Object parameterFieldsInject;

	private Integer page;
	private Integer size;
	
	private PecInterator rules;

	public PecCustomPageRequest(OriginEnum origin, BigDecimal id, SearchRequest searchRequest) throws Exception {

		this.origin = origin;
		this.id = id;
		this.searchRequest = searchRequest;

		/** Parameters **/
		this.parameters = this.parameters == null ? new HashMap<String, Object>() : this.parameters;

		// With a null search request, page and size stay null rather than taking the defaults; a
		// request with page 3 and no size yields page 3, size 20.
		if (searchRequest != null) {
			this.page = searchRequest.getPage() == null ? 0 : searchRequest.getPage().intValue();
			this.size = searchRequest.getSize() == null ? 20 : searchRequest.getSize().intValue();
		}

		// The origin's string form must match a SkwOriginEnum constant, otherwise valueOf throws
		// IllegalArgumentException; a null origin throws NullPointerException.
		PecDynamicFields dynamicFieldsHelper = new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id);
		this.fields = PecCustomDynamicField.build(dynamicFieldsHelper.findAll());
	}

	public PecCustomPageRequest(OriginEnum origin, BigDecimal id, SearchRequest searchRequest, Map<String, Object> parameters) throws Exception {
		this.origin = origin;
		this.id = id;
		this.searchRequest = searchRequest;

		/** Parameters **/
		this.parameters = parameters == null ? new HashMap<String, Object>() : parameters;

		if (searchRequest != null) {
			this.page = searchRequest.getPage() == null ? 0 : searchRequest.getPage().intValue();
			this.size = searchRequest.getSize() == null ? 20 : searchRequest.getSize().intValue();
		}

		PecDynamicFields dynamicFieldsHelper = new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id);
		this.fields = PecCustomDynamicField.build(dynamicFieldsHelper.findAll());
	}

	public PecCustomPageRequest(OriginEnum origin, BigDecimal id, SearchRequest searchRequest, Map<String, Object> parameters, List<DynamicFieldInject> dynamicFieldInjectors) throws Exception {
		this.origin = origin;
		this.id = id;
		this.searchRequest = searchRequest;
		// PecCustomFinancial checks for null injectors before using them, so the constructors that
		// leave this unset still work there.
		this.dynamicFieldInjectors = dynamicFieldInjectors;

		/** Parameters **/
		this.parameters = parameters == null ? new HashMap<String, Object>() : parameters;

		if (searchRequest != null) {
			this.page = searchRequest.getPage() == null ? 0 : searchRequest.getPage().intValue();
			this.size = searchRequest.getSize() == null ? 20 : searchRequest.getSize().intValue();
		}

		PecDynamicFields dynamicFieldsHelper = new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id);
		this.fields = PecCustomDynamicField.build(dynamicFieldsHelper.findAll());
	}

	/**
	 * Creates the map lazily, since setParameters may have replaced it with null.
	 */
	public void setParameter(String param, Object value) {
		if (this.parameters == null) {
			this.parameters = new HashMap<>();
		}
		this.parameters.put(param, value);
	}

	public OriginEnum getOrigin() {
		return this.origin;
	}

	public SearchRequest getSearchRequest() {
		return this.searchRequest;
	}

	public Map<String, PecCustomDynamicField> getFields() {
		return this.fields;
	}

	public Map<String, Object> getParameters() {
		return this.parameters;
	}

	public void setOrigin(OriginEnum origin) {
		this.origin = origin;
	}

	public void setSearchRequest(SearchRequest searchRequest) {
		this.searchRequest = searchRequest;
	}

	public void setFields(Map<String, PecCustomDynamicField> fields) {
		this.fields = fields;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	public BigDecimal getId() {
		return id;
	}

	public List<DynamicFieldInject> getDynamicFieldInjectors() {
		return dynamicFieldInjectors;
	}

	public void setId(BigDecimal id) {
		this.id = id;
	}

	public void setDynamicFieldInjectors(List<DynamicFieldInject> dynamicFieldInjectors) {
		this.dynamicFieldInjectors = dynamicFieldInjectors;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public Object getParameterFieldsInject() {
		return parameterFieldsInject;
	}

	public PecInterator getRules() {
		return rules;
	}

	public void setRules(PecInterator rules) {
		this.rules = rules;
	}

	/**
	 * parameterFieldsInject and rules are only set through setters; no constructor fills them.
	 */
	public void setParameterFieldsInject(Object parameterFieldsInject) {
		this.parameterFieldsInject = parameterFieldsInject;
	}

}
