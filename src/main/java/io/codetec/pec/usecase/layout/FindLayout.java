/*
 * Loads a company's Layout by id through LayoutRepository.
 */
package io.codetec.pec.usecase.layout;

import io.codetec.pec.domain.entity.layout.Layout;
import io.codetec.pec.usecase.layout.port.LayoutRepository;

import java.math.BigDecimal;

/**
 * Finds the layout of a company.
 */
public class FindLayout {

    private final LayoutRepository repository;

    public FindLayout(LayoutRepository repository) {
        this.repository = repository;
    }

    /**
     * idCompany goes to the repository unchanged, and no default layout is substituted here.
     */
    public Layout find(BigDecimal idCompany) throws Exception {
        return repository.find(idCompany);
    }
}
