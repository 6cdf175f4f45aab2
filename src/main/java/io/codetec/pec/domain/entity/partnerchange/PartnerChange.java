package io.codetec.pec.domain.entity.partnerchange;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.Getter;

/**
 * A partner the logged user can switch to, with the contact used for it.
 */
@Getter
@Builder(builderMethodName = "", setterPrefix = "set")
public class PartnerChange {

    private BigDecimal idPartner;
    private String partnerName;
    private String corporateName;
    private String cnpj;
    private BigDecimal idContact;
    private String contactName;

    /**
     * A partner option always starts from its id; the other fields are optional.
     */
    public static PartnerChangeBuilder builder(BigDecimal idPartner) {
        return new PartnerChangeBuilder().setIdPartner(idPartner);
    }
}
