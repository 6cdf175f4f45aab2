// Stand-in for the host ERP's BarramentoRegra: the outcome of saving a record through the commercial
// rules: the saved state.
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.jape.vo.PrePersistEntityState;

public class BarramentoRegra {
    private final PrePersistEntityState state;

    public BarramentoRegra(PrePersistEntityState state) {
        this.state = state;
    }

    public PrePersistEntityState getState() {
        return state;
    }
}
