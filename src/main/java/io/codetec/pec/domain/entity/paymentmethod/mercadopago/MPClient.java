package io.codetec.pec.domain.entity.paymentmethod.mercadopago;

import java.math.BigDecimal;

import lombok.Setter;

/**
 * Partner data used as a Mercado Pago customer.
 */
@Setter
public class MPClient {

    /**
     * There are no getters here; the fields are written through setters only.
     */
    private BigDecimal codParc;

    private String id;

    private String firstName;

    private String identificationType;

    private String identificationNumber;

    private String email;
}
