/*
 * Order list screen flags, filled through setters after no-argument construction. The Boolean
 * fields stay null, not false, until set.
 */
package io.codetec.pec.domain.entity.orderrelease;

import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Options of the order list screen.
 */
@Setter
@NoArgsConstructor
public class OrderListSettings {

    private Boolean useOrderRelease;

    private Boolean showAttachment;

    private Boolean showReport;

    private Boolean showBudget;

    private Boolean attachDocuments;

    private String fileType;
}
