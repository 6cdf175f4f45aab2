package io.codetec.pec.domain.entity.authentication;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A password recovery request: the user's e-mail and the company whose layout is used.
 */
@Getter
@NoArgsConstructor
public class RecoverPassword {

    private String email;
    /**
     * Only companyId can change after creation; email has no setter.
     */
    @Setter
    private BigDecimal companyId;
}
