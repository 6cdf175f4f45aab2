/*
 * Summary row of a portal user, built through builder(userId) or either public constructor.
 */
package io.codetec.pec.domain.entity.accesscontrol;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder(builderMethodName = "", setterPrefix = "set")
public class AccessControlUser {
    private BigDecimal userId;
    private String name;
    private String email;
    private Boolean active;

    /**
     * Stands in for the suppressed Lombok builder() method and seeds the user id.
     */
    public static AccessControlUserBuilder builder(BigDecimal userId) {
        return new AccessControlUserBuilder().setUserId(userId);
    }
}
