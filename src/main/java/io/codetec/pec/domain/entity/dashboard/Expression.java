package io.codetec.pec.domain.entity.dashboard;

import lombok.Builder;

/**
 * Expression of a prompt parameter: its type, data source and content.
 */
@Builder
public class Expression {

    private String type;

    private String dataSource;

    private String content;
}
