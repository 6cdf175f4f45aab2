/*
 * Serves a configurable screen that is identified by an id. For that screen it lists form fields
 * grouped into forms, returns the options for one field, saves submitted values and pages through
 * the screen's data. Each method hands the real work to the PecScreenBuilder helpers, to
 * PecScreenBuilderSave, or to a PecFinder wrapped in a PecSearch. listFormFields and listData call
 * a validation helper before reading anything.
 */
package br.com.meldaria.code.pec.adapter.skw.screenbuilder;

import br.com.meldaria.code.pec.adapter.shared.screenbuilder.helper.PecScreenBuilder;
import br.com.meldaria.code.pec.adapter.shared.screenbuilder.helper.PecScreenBuilderSave;
import br.com.meldaria.code.pec.adapter.shared.search.PecFinder;
import br.com.meldaria.code.pec.adapter.shared.search.PecSearch;
import br.com.meldaria.code.pec.adapter.skw.screenbuilder.model.SkwScreenBuilderForm;

import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderForm;
import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderFormField;
import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderSave;
import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderSaveResponse;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.usecase.screenbuilder.port.ScreenBuilderRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkwScreenBuilderRepositoryImpl extends ScreenBuilderRepository {

    @Override
    public ArrayList<ScreenBuilderForm> listFormFields(BigDecimal id) throws Exception {
        // Validation comes first, so no fields are loaded for an id that validateForm rejects.
        PecScreenBuilder.validateForm(id);
        
        ArrayList<ScreenBuilderForm> allForm = new ArrayList<>();
        ArrayList<ScreenBuilderFormField> allFormFields = PecScreenBuilder.listAllFormField(id);
        // Each distinct grouping value becomes one ScreenBuilderForm. For example, fields with
        // groupings "A", "B", "A" yield two forms: A with two fields and B with one.
        Map<String, List<ScreenBuilderFormField>> grouping = grouping(allFormFields);

        // The groups come from a HashMap, so the order of the returned forms follows hash
        // iteration, not the order of the fields.
        for (Map.Entry<String, List<ScreenBuilderFormField>> group : grouping.entrySet())
            allForm.add(ScreenBuilderForm.builder(group.getKey(), group.getValue()).build());

        return allForm;
    }

    @Override
    public ArrayList<KeyValue> listOptions(BigDecimal id, BigDecimal idField) throws Exception {
        SkwScreenBuilderForm formFieldDTO = PecScreenBuilder.findFormField(id, idField);

        // An unknown field yields an empty option list rather than null.
        if (formFieldDTO == null)
            return new ArrayList<>();

        return formFieldDTO.listOptions();
    }

    /**
     * Fields that share the same getGrouping() value go into one list, in input order. HashMap
     * accepts a null key, so all fields with a null grouping end up together in one group.
     */
    private Map<String, List<ScreenBuilderFormField>> grouping(ArrayList<ScreenBuilderFormField> allFormFields) {
        Map<String, List<ScreenBuilderFormField>> grouping = new HashMap<>();

        for (ScreenBuilderFormField field : allFormFields) {
            if (!grouping.containsKey(field.getGrouping()))
                grouping.put(field.getGrouping(), new ArrayList<ScreenBuilderFormField>());

            grouping.get(field.getGrouping()).add(field);
        }

        return grouping;
    }

    @Override
    public ScreenBuilderSaveResponse save(BigDecimal id, ScreenBuilderSave save) throws Exception {
        PecScreenBuilderSave pecScreenBuilderSave = new PecScreenBuilderSave(id, save);
        return pecScreenBuilderSave.save();
    }

    @Override
    public PageResponse<DynamicResponse> listData(BigDecimal id, SearchRequest request) throws Exception {
        PecScreenBuilder.validateList(id);
        // The finder gets the screen id and the BUILDER_SCREEN origin, so the search runs against
        // this screen's configuration.
        PecFinder finder = new PecFinder(id, OriginEnum.BUILDER_SCREEN, request);
        PecSearch search = new PecSearch(finder);
        
        return search.findAllPaginate();
    }

}
