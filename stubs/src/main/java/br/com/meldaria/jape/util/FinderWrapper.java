// Stand-in for the host ERP's FinderWrapper: an entity with a criteria, its parameters, order, limit and page.
package br.com.meldaria.jape.util;

public class FinderWrapper {
    private final String entity;
    private String criteria;
    private Object[] params;
    private Pagination pagination;
    private String orderBy;
    private Integer maxResults;

    public FinderWrapper(String entity, String criteria) {
        this(entity, criteria, new Object[0]);
    }

    public FinderWrapper(String entity, String criteria, Object... params) {
        this.entity = entity;
        this.criteria = criteria;
        this.params = params;
    }

    public String getEntity() {
        return entity;
    }

    public String getCriteria() {
        return criteria;
    }

    public Object[] getParams() {
        return params;
    }

    public void setWhere(String criteria) {
        this.criteria = criteria;
    }

    public void setFinderArguments(Object[] params) {
        this.params = params;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(Integer maxResults) {
        this.maxResults = maxResults;
    }

    /** A page of the results: page number from 0 and its size. */
    public static class Pagination {
        private int page;
        private int pageSize;

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }
}
