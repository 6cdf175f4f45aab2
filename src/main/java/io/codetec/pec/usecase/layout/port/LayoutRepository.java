package io.codetec.pec.usecase.layout.port;

import io.codetec.pec.domain.entity.layout.Layout;

import java.math.BigDecimal;

/**
 * Port that finds the layout of a company.
 */
public abstract class LayoutRepository {

    /**
     * Returns one Layout for the given company id.
     */
    public abstract Layout find(BigDecimal idCompany) throws Exception;
}
