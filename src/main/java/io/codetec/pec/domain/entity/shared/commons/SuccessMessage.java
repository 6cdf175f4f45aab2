package io.codetec.pec.domain.entity.shared.commons;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Confirmation message returned after an operation succeeds.
 */
@Data
@NoArgsConstructor
public class SuccessMessage {

    private String message;
}
