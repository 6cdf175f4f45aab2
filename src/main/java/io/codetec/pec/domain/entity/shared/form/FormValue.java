package io.codetec.pec.domain.entity.shared.form;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A value filled in a form field, identified by the field id and name.
 */
@Data
@NoArgsConstructor
public class FormValue {

    private BigDecimal id;
    private String name;
    private Object value;
}
