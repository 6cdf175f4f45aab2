/*
 * An order release record, started through the static builder with its invoice id. Lombok's own
 * builder method is turned off, so the id is always set first.
 */
package io.codetec.pec.domain.entity.orderrelease;

import java.math.BigDecimal;
import java.sql.Timestamp;

import lombok.Builder;

/**
 * An order waiting for, or having received, release by the partner.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class OrderRelease {

    private BigDecimal invoiceId;

    private Timestamp negDt;

    private BigDecimal invoiceValue;

    private String userApplicantName;

    private String invoiceApprovalStatus;

    private String userReleaserName;

    /**
     * Date, value and the user fields are set on the returned builder and stay null if skipped.
     */
    public static OrderReleaseBuilder builder(BigDecimal invoiceId) {
        return new OrderReleaseBuilder().setInvoiceId(invoiceId);
    }
}
