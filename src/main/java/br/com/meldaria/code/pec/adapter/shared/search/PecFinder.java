/*
 * Holds the state of one search: the text, filters, parameters, sort, paging, and custom filter
 * and order strings, plus the entity and table resolved from the origin and configuration. Each
 * constructor maps the OriginEnum to SkwOriginEnum by constant name and fixes the configuration
 * id, using 1 when none is given. It then creates a PecDynamicFields for that pair and calls its
 * findAll right away, so building a PecFinder queries the database. After construction, callers
 * add filters, pagination and custom conditions through the add methods and read everything back
 * through the getters.
 */
package br.com.meldaria.code.pec.adapter.shared.search;

import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.SearchField;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.search.SearchSort;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PecFinder {

	/**
	 * Resolved once from the OriginEnum passed to the constructor; its getDetails supplies the
	 * entity and table.
	 */
	private SkwOriginEnum origin;
	
	private String search;
	private List<SearchField> fields;
	private List<SearchField> params;
	private List<CustomFilter> customFilter;
	private SearchSort sort;
	private CustomOrder customSort;
	private Integer page;
	private Integer size;
	private BigDecimal idConfiguration;
	/**
	 * Loaded once in the constructor. Later changes to idConfiguration through the setter neither
	 * reload this list nor rebuild pecDynamicFields.
	 */
	private List<DynamicField> allConfigurationFields;
	private List<DynamicFieldInject> injects;
	private String entity;
	private String table;

	private PecDynamicFields pecDynamicFields;
	private Object parameterFieldsInject;
	
	/**
	 * Uses configuration 1 and the origin's default details. Filters and params start empty, while
	 * search, sort, page and size stay null until added.
	 */
	public PecFinder(OriginEnum origin) {
		this.origin = SkwOriginEnum.valueOf(origin.toString());
		
		customFilter = new ArrayList<>();
		
		this.setIdConfiguration(BigDecimal.ONE);
        this.pecDynamicFields = new PecDynamicFields(this.getOrigin(), this.getIdConfiguration());
        this.allConfigurationFields = this.pecDynamicFields.findAll();
        this.entity = this.origin.getDetails().getEntity();
        this.table = this.origin.getDetails().getTable();
        this.fields = new ArrayList<SearchField>();
        this.params = new ArrayList<SearchField>();
	}
	
	/**
	 * setIdConfiguration must run before PecDynamicFields is created, because the id is read back
	 * through getIdConfiguration.
	 */
	public PecFinder(BigDecimal id, OriginEnum origin, SearchRequest searchRequest) {
		this.origin = SkwOriginEnum.valueOf(origin.toString());
		
		customFilter = new ArrayList<>();
		this.search = searchRequest.getSearch();
		this.fields = searchRequest.getFilters();
		this.params = searchRequest.getParams();
		this.sort = searchRequest.getSort();
		this.page = searchRequest.getPage();
		this.size = searchRequest.getSize();
		this.entity = this.origin.getDetails(id).getEntity();
        this.table = this.origin.getDetails(id).getTable();
		
        this.setIdConfiguration(id);
        this.pecDynamicFields = new PecDynamicFields(this.getOrigin(), this.getIdConfiguration());
        this.allConfigurationFields = this.pecDynamicFields.findAll();
        
        // Null lists from the request are replaced here, so after any constructor getFields and
        // getParams never return null.
        this.fields = fields == null ? new ArrayList<SearchField>() : fields;
        this.params = params == null ? new ArrayList<SearchField>() : params;
	}
	
/**
 * Takes the configuration from the request and falls back to 1 when it is null. A request without
 * a configuration thus loads the same fields as the first constructor but keeps its own search,
 * sort and paging.
 */
public PecFinder(OriginEnum origin, SearchRequest searchRequest) {
		
		
		this.origin = SkwOriginEnum.valueOf(origin.toString());
		
		this.customFilter = new ArrayList<>();
		this.search = searchRequest.getSearch();
		this.fields = searchRequest.getFilters();
		this.params = searchRequest.getParams();
		this.sort = searchRequest.getSort();
		this.page = searchRequest.getPage();
		this.size = searchRequest.getSize();
		
		this.setIdConfiguration(searchRequest.getIdConfiguration() == null ? BigDecimal.ONE : searchRequest.getIdConfiguration());
		
		this.entity = this.origin.getDetails(searchRequest.getIdConfiguration() == null ? BigDecimal.ONE : searchRequest.getIdConfiguration()).getEntity();
        this.table = this.origin.getDetails(searchRequest.getIdConfiguration() == null ? BigDecimal.ONE : searchRequest.getIdConfiguration()).getTable();
        
        this.pecDynamicFields = new PecDynamicFields(this.getOrigin(), this.getIdConfiguration());
        this.allConfigurationFields = this.pecDynamicFields.findAll();
        
        this.fields = fields == null ? new ArrayList<SearchField>() : fields;
        this.params = params == null ? new ArrayList<SearchField>() : params;
	}
	
	public void addFilter(SearchField filter) {
		if (this.fields == null) {
			this.fields = new ArrayList<>();
		}
		
		this.fields.add(filter);
	}
	
	/**
	 * Overwrites any page and size taken from the request.
	 */
	public void addPagination(int page, int size) {
		this.page = page;
		this.size = size;
	}

	/**
	 * Custom filters accumulate in call order; this one-argument form leaves the filter's params
	 * null.
	 */
	public void addCustomSearch(final String custom) {
		this.customFilter.add(new CustomFilter(custom));
	}
	
	public void addCustomSearch(final String custom, final Object... params) {
		this.customFilter.add(new CustomFilter(custom, params));
	}
	
	/**
	 * Only one custom order is kept, so a second call replaces the first.
	 */
	public void addCustomOrder(final String custom) {
		this.customSort = new CustomOrder(custom);
	}

	/**
	 * Pairs a filter string with optional bound values; getParams returns null when the filter was
	 * built without them.
	 */
	public static class CustomFilter {
		private String custom;
		private Object[] params;
		
		public CustomFilter(String custom) {
			this.custom = custom;
		}

		public CustomFilter(String custom, Object[] params) {
			this.custom = custom;
			this.params = params;
		}

		public String getCustom() {
			return custom;
		}
		
		public Object[] getParams() {
			return params;
		}
	}
	
	public static class CustomOrder {
		private String custom;
		
		public CustomOrder(String custom) {
			this.custom = custom;
		}
		
		public String getCustom() {
			return custom;
		}
	}
	
	public SkwOriginEnum getOrigin() {
		return origin;
	}
	
	public List<CustomFilter> getCustomFilter() {
		return customFilter;
	}
	
	public CustomOrder getCustomSort() {
		return customSort;
	}
	
	public String getSearch() {
		return search;
	}
	
	public List<SearchField> getFields() {
		return fields;
	}
	
	/**
	 * Page defaults to 0, and size to 20, when neither the request nor addPagination supplied a
	 * value.
	 */
	public Integer getPage() {
		return page == null ? 0 : page;
	}
	
	public Integer getSize() {
		return size == null ? 20 : size;
	}

	public BigDecimal getIdConfiguration() {
		return idConfiguration;
	}

	public void setIdConfiguration(BigDecimal idConfiguration) {
		this.idConfiguration = idConfiguration;
	}
	
	public List<DynamicField> getAllConfigurationFields() {
		return allConfigurationFields;
	}
	
	public SearchSort getSort() {
		return sort;
	}

	/**
	 * Injects and parameterFieldsInject stay null unless the caller sets them.
	 */
	public List<DynamicFieldInject> getInjects() {
		return injects;
	}

	public void setInjects(List<DynamicFieldInject> injects) {
		this.injects = injects;
	}

	public List<SearchField> getParams() {
		return params;
	}

	public String getEntity() {
		return entity;
	}
	
	public String getTable() {
		return table;
	}

	public PecDynamicFields getPecDynamicFields() {
		return pecDynamicFields;
	}

	public Object getParameterFieldsInject() {
		return parameterFieldsInject;
	}

	public void setParameterFieldsInject(Object parameterFieldsInject) {
		this.parameterFieldsInject = parameterFieldsInject;
	}
}
