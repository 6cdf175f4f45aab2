package io.codetec.pec.domain.entity.search;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A listing request: open search text, field filters, rule params, sort, paging and the
 * configuration to use.
 */
@Getter
@NoArgsConstructor
public class SearchRequest {

    private String search;
    /**
     * Only filters and idConfiguration can be replaced from outside.
     */
    @Setter
    private List<SearchField> filters;
    private List<SearchField> params;
    private SearchSort sort;
    private Integer page;
    private Integer size;
    @Setter
    private BigDecimal idConfiguration;

    /** A filter the code itself imposes (such as the calling partner): a rule on the origin's field. */
    public void addFilter(String name, Object value) {
        // filters is null when the request carried none, so the list is created before adding.
        if (filters == null) {
            filters = new ArrayList<>();
        }
        filters.add(SearchField.builder(name, value).setRule(true).build());
    }

    public void clearFilters() {
        // Resets to an empty list, not null, so that addFilter and loops over filters keep
        // working.
        filters = new ArrayList<>();
    }

    public void clearParameters() {
        // Same as clearFilters: empty, never null.
        params = new ArrayList<>();
    }
}
