package io.codetec.pec.domain.entity.search;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * One result row: the values of its configured fields.
 */
@Getter
@Builder(setterPrefix = "set")
public class DynamicResponse {

    private List<DynamicFieldValue> fields;

    /**
     * Lombok merges this class with the generated builder and keeps the extra method.
     */
    public static class DynamicResponseBuilder {

        /** An empty list of rows, for a listing that has no results. */
        public List<DynamicResponse> buildEmptyList() {
            // Returns a new mutable list on each call, so callers may add rows to it.
            return new ArrayList<>();
        }
    }
}
