package io.codetec.pec.domain.entity.search;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * The field and direction a search is sorted by.
 */
@Getter
@NoArgsConstructor
public class SearchSort {

    private String name;
    /**
     * Direction is kept as free text and is not checked here.
     */
    private String direction;
}
