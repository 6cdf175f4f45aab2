package io.codetec.pec.domain.entity.newbudget;

import java.math.BigDecimal;

import lombok.Builder;

/**
 * Result of sending a new budget: its id, total amount and Base64 report.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class SaveNewBudgetResponse {

    private BigDecimal id;

    private BigDecimal orderId;

    private BigDecimal amount;

    private String report;

    private String message;

    /**
     * Only id is required; orderId, amount, report and message stay null unless set.
     */
    public static SaveNewBudgetResponseBuilder builder(BigDecimal id) {
        return new SaveNewBudgetResponseBuilder().setId(id);
    }
}
