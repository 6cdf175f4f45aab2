package io.codetec.pec.domain.entity.order;

import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Attachment options shown on the order details screen.
 */
@Setter
@NoArgsConstructor
public class OrderDetailsSettings {

    /**
     * Boxed, so null means the setting was never set.
     */
    private Boolean attachDocuments;

    private String fileType;
}
