package io.codetec.pec.domain.entity.call.enums;

/**
 * Status of a support call, stored as a one-letter abbreviation.
 */
public enum CallStatusEnum {
    /**
     * Abbreviations must stay unique, because the lookup returns the first constant whose
     * abbreviation matches.
     */
    OPEN("A"),
    CONCLUDED("C");

    private final String abbreviation;

    CallStatusEnum(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * Unknown, null or empty abbreviations are read as OPEN.
     */
    public static CallStatusEnum getStatusByAbbreviation(String abbreviation) {
        for (CallStatusEnum status : values()) {
            // The match is exact and case-sensitive: "C" gives CONCLUDED, but "c" falls back to
            // OPEN.
            if (status.abbreviation.equals(abbreviation)) {
                return status;
            }
        }
        return OPEN;
    }
}
