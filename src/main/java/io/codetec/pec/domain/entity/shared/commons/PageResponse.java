/*
 * One page of a result plus paging facts, all fixed in the constructor from the total count, the
 * zero-based page index and the page size.
 */
package io.codetec.pec.domain.entity.shared.commons;

import java.util.List;

import lombok.Getter;

/**
 * One page of results with the paging data of the whole query.
 */
@Getter
public class PageResponse<T> {

    private final List<T> content;
    private final int totalElements;
    private final int totalPages;
    private final int number;
    private final int size;
    private final boolean first;
    private final boolean last;

    public PageResponse(List<T> content, int totalElements, int page, int size) {
        this.content = content;
        this.totalElements = totalElements;
        this.number = page;
        this.size = size;
        // Rounds up so that a partial last page counts: 25 elements at size 10 give 3 pages. A
        // size of 0 or less gives 0 pages instead of dividing by zero.
        this.totalPages = size > 0 ? (int) Math.ceil((double) totalElements / size) : 0;
        this.first = page == 0;
        // With 3 pages, page 2 is last. With 0 pages, page 0 is also last because 0 >= -1.
        this.last = page >= this.totalPages - 1;
    }
}
