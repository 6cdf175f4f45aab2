package io.codetec.pec.domain.entity.template;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * The configuration of a screen of the portal: its origin and configured fields.
 */
@Getter
@SuperBuilder(builderMethodName = "", setterPrefix = "set")
public abstract class Template {

    /**
     * Always set by each subclass's builder(origin) entry.
     */
    private OriginEnum origin;
    /**
     * Null, not empty, when the builder never sets it.
     */
    private List<DynamicField> fields;
}
