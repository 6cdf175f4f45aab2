package io.codetec.pec.domain.entity.shared.commons.enums;

/**
 * Input mask applied to a form field.
 */
public enum MaskType {

    /**
     * The lower-case names are what name() returns, so renaming one changes that output.
     */
    currency,
    cpfCnpj,
    phone,
    date,
    dateTime,
    email,
    cep
}
