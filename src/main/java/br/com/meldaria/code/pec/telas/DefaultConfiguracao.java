/*
 * Screen configuration whose configuration instance name is taken from the given origin. It can
 * optionally be tied to a configuration code and offers no advanced filters.
 */
package br.com.meldaria.code.pec.telas;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.model.FiltroAvancado;

import java.math.BigDecimal;
import java.util.List;

public class DefaultConfiguracao extends TelaConfiguracao {

    public DefaultConfiguracao(OrigemConfigEnum origem) {
        super(origem, origem.getInstanciaConfiguracao());
    }

    public DefaultConfiguracao(OrigemConfigEnum origem, BigDecimal codConfig) {
        super(origem, origem.getInstanciaConfiguracao(), codConfig);
    }

    @Override
    public List<FiltroAvancado> getFiltros() {
        // Returns null, not an empty list, so callers must null-check the filters.
        return null;
    }
}
