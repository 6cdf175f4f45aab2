package io.codetec.pec.domain.entity.authentication;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Budget data of the partner: the contribution margin applied to its budgets.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class Budget {

    /**
     * Set only through the constructor; no setter or builder changes it afterwards.
     */
    private BigDecimal contributionMargin;
}
