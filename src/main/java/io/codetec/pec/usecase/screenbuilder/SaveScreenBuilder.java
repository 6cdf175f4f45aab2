/*
 * Use case that saves a ScreenBuilderSave for configured screen id through ScreenBuilderRepository
 * and returns its ScreenBuilderSaveResponse. The id is passed separately from the payload and is
 * not checked against it here.
 */
package io.codetec.pec.usecase.screenbuilder;

import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderSave;
import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderSaveResponse;
import io.codetec.pec.usecase.screenbuilder.port.ScreenBuilderRepository;

import java.math.BigDecimal;

public class SaveScreenBuilder {

    private final ScreenBuilderRepository repository;

    public SaveScreenBuilder(ScreenBuilderRepository repository) {
        this.repository = repository;
    }

    public ScreenBuilderSaveResponse save(BigDecimal id, ScreenBuilderSave save) throws Exception {
        return repository.save(id, save);
    }
}
