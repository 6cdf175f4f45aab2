package io.codetec.pec.domain.entity.builderscreen;

import io.codetec.pec.domain.entity.shared.form.FormValue;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Values submitted for a screen builder form, identified by the form's configuration id.
 */
@Getter
@NoArgsConstructor
public class ScreenBuilderSave {

    /**
     * Only getters and an empty constructor are declared, with no setters.
     */
    private BigDecimal id;

    private List<FormValue> values;
}
