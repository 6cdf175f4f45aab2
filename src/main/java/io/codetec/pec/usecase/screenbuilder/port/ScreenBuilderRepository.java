/*
 * Abstract contract that ListScreenBuilder and SaveScreenBuilder forward to. Every method takes
 * the screen id first, so one implementation serves any configured screen.
 */
package io.codetec.pec.usecase.screenbuilder.port;

import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderForm;
import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderSave;
import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderSaveResponse;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Port for the screens built by configuration: their form, field options, saving and data listing.
 */
public abstract class ScreenBuilderRepository {

    public abstract ArrayList<ScreenBuilderForm> listFormFields(BigDecimal id) throws Exception;

    /**
     * idField names one field of screen id, among those that listFormFields returns for the same
     * id.
     */
    public abstract ArrayList<KeyValue> listOptions(BigDecimal id, BigDecimal idField) throws Exception;

    public abstract ScreenBuilderSaveResponse save(BigDecimal id, ScreenBuilderSave save) throws Exception;

    /**
     * Returns a page of the screen's records as DynamicResponse, whose shape is not fixed by a
     * dedicated class.
     */
    public abstract PageResponse<DynamicResponse> listData(BigDecimal id, SearchRequest request) throws Exception;
}
