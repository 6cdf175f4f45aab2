package io.codetec.pec.domain.entity.budget;

import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Options of the budget list and details screens.
 */
@Setter
@NoArgsConstructor
public class BudgetListSettings {

    /**
     * Only a setter is generated; this class declares no getter.
     */
    private Boolean generateReport;
}
