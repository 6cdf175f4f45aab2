package io.codetec.pec.domain.entity.builderscreen;

import java.util.List;

import lombok.Builder;

/**
 * One section of a screen builder form: the fields that share a grouping.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class ScreenBuilderForm {

    private String grouping;

    private List<ScreenBuilderFormField> fields;

    /**
     * Both values are required. Nothing checks that each field's own grouping matches this one.
     */
    public static ScreenBuilderFormBuilder builder(String grouping, List<ScreenBuilderFormField> fields) {
        return new ScreenBuilderFormBuilder().setGrouping(grouping).setFields(fields);
    }
}
