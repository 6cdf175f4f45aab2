/*
 * Holds one PecModel value and returns the CampoDinamicoValor list its build produces.
 */
package br.com.meldaria.code.pec.extensions;

import br.com.meldaria.code.pec.model.CampoDinamicoValor;

import java.util.ArrayList;
import java.util.List;

public class PecResponse<T extends PecModel> {

    private PecContexto<T>        ctx;

    private T                     value;

    public PecResponse(PecContexto<T> ctx) {
        this.ctx = ctx;
    }

    /**
     * setValue must come first; while value is unset, both build methods throw
     * NullPointerException.
     */
    public List<CampoDinamicoValor> build() throws Exception {

        return value.build();

    }

    public ArrayList<CampoDinamicoValor> buildAsArrayList() throws Exception {

        return new ArrayList<>(this.value.build());

    }

    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }

}
