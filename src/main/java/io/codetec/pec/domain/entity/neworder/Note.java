package io.codetec.pec.domain.entity.neworder;

import lombok.Builder;

/**
 * Order note settings: whether the note is required and its placeholder.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class Note {

    private boolean required;

    private String placeholder;

    /**
     * required must be given; placeholder stays null unless set.
     */
    public static NoteBuilder builder(boolean required) {
        return new NoteBuilder().setRequired(required);
    }
}
