/*
 * Describes one delivery point that a user's contact may order for, with the deadline and credit
 * limit attached to it. Objects come from builder(delivPointId) or the no-args constructor and are
 * changed only by taking edit(), adjusting the builder and building a new instance.
 */
package io.codetec.pec.domain.entity.accesscontrol;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A delivery point a user's contact may order for, with its credit limit.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder(builderMethodName = "", setterPrefix = "set")
public class AccessControlDeliveryPoint {

    private BigDecimal delivPointId;
    private String name;
    private BigDecimal delivPointContactId;
    private BigDecimal partnerId;
    private BigDecimal contactId;
    private BigDecimal userId;
    private BigDecimal deadline;
    private BigDecimal creditLimit;
    /**
     * Boxed flag; it may be null, which callers must treat apart from false.
     */
    private Boolean useLimit;

    public static AccessControlDeliveryPointBuilder builder(BigDecimal delivPointId) {
        return new AccessControlDeliveryPointBuilder().setDelivPointId(delivPointId);
    }

    /** A builder filled with this delivery point's values. */
    public AccessControlDeliveryPointBuilder edit() {
        // Copies all nine fields into a fresh builder; keep it in step with the field list, or
        // copies lose new fields.
        return new AccessControlDeliveryPointBuilder()
                .setDelivPointId(delivPointId)
                .setName(name)
                .setDelivPointContactId(delivPointContactId)
                .setPartnerId(partnerId)
                .setContactId(contactId)
                .setUserId(userId)
                .setDeadline(deadline)
                .setCreditLimit(creditLimit)
                .setUseLimit(useLimit);
    }
}
