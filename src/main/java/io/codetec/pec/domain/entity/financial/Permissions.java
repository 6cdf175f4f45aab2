package io.codetec.pec.domain.entity.financial;

import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What the partner may do on the financial screen.
 */
@Setter
@NoArgsConstructor
public class Permissions {

    /**
     * Setters only; both flags stay null until set.
     */
    private Boolean sendProof;

    private Boolean showReport;
}
