package io.codetec.pec.domain.entity.builderscreen;

import lombok.Builder;

/**
 * Key of the record saved from a screen builder form, with a message for the user.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class ScreenBuilderSaveResponse {

    /**
     * Declared as Object so the saved key can have any type; callers cannot assume BigDecimal.
     */
    private Object id;

    private String message;

    public static ScreenBuilderSaveResponseBuilder builder(Object id) {
        return new ScreenBuilderSaveResponseBuilder().setId(id);
    }
}
