/*
 * Use case for screens defined by configuration, each identified by an id and read through
 * ScreenBuilderRepository. listFormFields gives the fields of screen id, listOptions gives the
 * choices of one field given its idField, and listData gives a page of the screen's records. The
 * id is repeated on every call because no screen state is kept here.
 */
package io.codetec.pec.usecase.screenbuilder;

import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderForm;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.screenbuilder.port.ScreenBuilderRepository;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ListScreenBuilder {

    private final ScreenBuilderRepository repository;

    public ListScreenBuilder(ScreenBuilderRepository repository) {
        this.repository = repository;
    }

    public ArrayList<ScreenBuilderForm> listFormFields(BigDecimal id) throws Exception {
        return repository.listFormFields(id);
    }

    public ArrayList<KeyValue> listOptions(BigDecimal id, BigDecimal idField) throws Exception {
        return repository.listOptions(id, idField);
    }

    public PageResponse<DynamicResponse> listData(BigDecimal id, SearchRequest request) throws Exception {
        return repository.listData(id, request);
    }
}
