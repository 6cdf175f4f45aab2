/*
 * Defines release statuses, each pairing a one-letter stored code with a Portuguese description.
 * It also maps stored codes back to constants.
 */
package br.com.meldaria.code.pec.adapter.skw.orderrelease.model.enums;

public enum SkwInvoiceReleaseStatusEnum {
    PENDING("P", "Pendente"),
    APPROVED("A", "Aprovado"),
    DENIED("N", "Negado");

    private String abbreviation;
    private String description;

    private SkwInvoiceReleaseStatusEnum(String abbreviation, String description) {
        this.abbreviation = abbreviation;
        this.description = description;
    }

    /**
     * The match is case-sensitive and only against "A" and "N". "P", null and any other code fall
     * back to PENDING, so "a" yields PENDING.
     */
    public static SkwInvoiceReleaseStatusEnum getStatusByAbbreviation(String abbreviation) {
        if (SkwInvoiceReleaseStatusEnum.APPROVED.getAbbreviation().equals(abbreviation)) {
            return SkwInvoiceReleaseStatusEnum.APPROVED;
        }
        else if (SkwInvoiceReleaseStatusEnum.DENIED.getAbbreviation().equals(abbreviation)) {
            return SkwInvoiceReleaseStatusEnum.DENIED;
        }
        return SkwInvoiceReleaseStatusEnum.PENDING;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getDescription() {
        return description;
    }
}
