package io.codetec.pec.domain.entity.financial;

import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Confirmation message returned after a financial operation succeeds.
 */
@Setter
@NoArgsConstructor
public class SuccessMessage {

    /**
     * Set through the setter only; the message is null until then.
     */
    private String message;
}
