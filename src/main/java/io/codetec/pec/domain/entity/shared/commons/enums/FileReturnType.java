package io.codetec.pec.domain.entity.shared.commons.enums;

import lombok.Getter;

/**
 * How a file is returned: inline as Base64 or as a URL.
 */
@Getter
public enum FileReturnType {

    BASE64("I"),
    URL("U");

    private final String abbreviation;

    FileReturnType(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    /** Returns null when no type has the given abbreviation. */
    public static FileReturnType getReturnTypeByAbbreviation(String abbreviation) {
        for (FileReturnType type : values()) {
            // A null abbreviation matches nothing and yields null, not an exception.
            if (type.abbreviation.equals(abbreviation)) {
                return type;
            }
        }
        return null;
    }
}
