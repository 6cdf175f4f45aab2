package io.codetec.pec.domain.entity.shared.commons.enums;

import lombok.Getter;

/**
 * How a configured field is presented, keyed by the stored one-letter type code.
 */
@Getter
public enum FieldPresentationTypeEnum {

    /**
     * Codes must stay unique, because getById returns the first match.
     */
    STRING("S"),
    INTEGER("I"),
    FLOAT("F"),
    DATE("D"),
    DATE_TIME("H"),
    TIME("T"),
    CLOB("C"),
    OPTIONS("O");

    private final String id;

    FieldPresentationTypeEnum(String id) {
        this.id = id;
    }

    /** Unknown or null codes are presented as STRING. */
    public static FieldPresentationTypeEnum getById(String id) {
        for (FieldPresentationTypeEnum type : values()) {
            // Comparing from the constant's code means a null id never throws and falls through to
            // STRING.
            if (type.id.equals(id)) {
                return type;
            }
        }
        return STRING;
    }
}
