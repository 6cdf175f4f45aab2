/*
 * Holds the model a custom module produced, along with its context, and turns that model into
 * dynamic field values through the model's own build method. setValue must be called before build
 * or buildAsArrayList, which copies the result into a new ArrayList.
 */
package br.com.meldaria.code.pec.adapter.custom.infrastructure;

import io.codetec.pec.domain.entity.search.DynamicFieldValue;

import java.util.ArrayList;
import java.util.List;

public class PecCustomResponse<T extends PecCustomModel> {

    private PecCustomContext<T> ctx;
    private T value;

    public PecCustomResponse(final PecCustomContext<T> ctx) {
        this.ctx = ctx;
    }

    public List<DynamicFieldValue> build() throws Exception {
        return value.build();
    }

    public ArrayList<DynamicFieldValue> buildAsArrayList() throws Exception {
        return new ArrayList<>(value.build());
    }

    public void setValue(final T value) {
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }

}
