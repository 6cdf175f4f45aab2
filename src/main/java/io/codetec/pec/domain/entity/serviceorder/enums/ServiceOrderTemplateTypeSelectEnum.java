package io.codetec.pec.domain.entity.serviceorder.enums;

/**
 * Where a template has the contract or product chosen, stored as a one-letter abbreviation.
 */
public enum ServiceOrderTemplateTypeSelectEnum {
    FORM("F"),
    SERIES("S"),
    /**
     * STEP's stored code is "E"; "S" belongs to SERIES.
     */
    STEP("E");

    private final String abbreviation;

    ServiceOrderTemplateTypeSelectEnum(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * Returns null for an unknown or null abbreviation.
     */
    public static ServiceOrderTemplateTypeSelectEnum getType(String abbreviation) {
        for (ServiceOrderTemplateTypeSelectEnum type : values()) {
            // equals is called on the constant's code, so a null argument finds no match and the
            // method returns null.
            if (type.abbreviation.equals(abbreviation)) {
                return type;
            }
        }
        return null;
    }
}
