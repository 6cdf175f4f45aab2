package io.codetec.pec.domain.entity.dashboard;

import lombok.Builder;

/**
 * One value/label choice of a list prompt parameter.
 */
@Builder
public class ParameterItem {

    /**
     * No getters are generated; both values come only from the builder.
     */
    private String value;

    private String label;
}
