/*
 * Holds the technical-sheet screen configuration, which build() obtains from a new
 * FichaTecnicaConfiguracao and stores unchanged.
 */
package br.com.meldaria.code.pec.informacoes;

import br.com.meldaria.code.pec.model.ConfiguracaoTela;
import br.com.meldaria.code.pec.telas.FichaTecnicaConfiguracao;

public class InformacaoFichaTecnica {
    private ConfiguracaoTela configuracao;

    public void build() {
        FichaTecnicaConfiguracao fichaTecnicaConfiguracao = new FichaTecnicaConfiguracao();
        this.setConfiguracao(fichaTecnicaConfiguracao.build());

    }

    public ConfiguracaoTela getConfiguracao() {
        return configuracao;
    }

    public void setConfiguracao(ConfiguracaoTela configuracao) {
        this.configuracao = configuracao;
    }
}
