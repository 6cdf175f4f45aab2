package io.codetec.pec.domain.entity.serviceorder;

import io.codetec.pec.domain.entity.serviceorder.enums.ServiceOrderTemplateStepEnum;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Value given for one field of a service order, with the step in which it was given.
 */
@Getter
@NoArgsConstructor
public class ServiceOrderFormValue {

    private BigDecimal id;

    private String name;

    /**
     * Untyped, because a form field can hold any presentation type.
     */
    private Object value;

    private ServiceOrderTemplateStepEnum step;
}
