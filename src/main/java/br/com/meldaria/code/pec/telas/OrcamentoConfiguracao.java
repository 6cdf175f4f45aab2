/*
 * Configuration for the budget list screen over the "PecConfiguracaoPedidos" instance. Its only
 * detail is the geraRelatorio flag from ConfiguracaoOrcamentoHelper. It is a different class from
 * the nested NovoPedidoConfiguracao.OrcamentoConfiguracao, which has the same simple name.
 */
package br.com.meldaria.code.pec.telas;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.ConfiguracaoOrcamentoHelper;

import java.util.HashMap;
import java.util.Map;

public class OrcamentoConfiguracao extends TelaConfiguracao {
    private static final OrigemConfigEnum ORIGEM = OrigemConfigEnum.LISTA_ORCAMENTO;
    private static final String INSTANCIA_CONFIGURACAO = "PecConfiguracaoPedidos";

    public OrcamentoConfiguracao() {
        super(ORIGEM, INSTANCIA_CONFIGURACAO);
    }

    @Override
    public Map<String, Object> getDetalhes() {
        Map<String, Object> detalhes = new HashMap<>();
        // A helper failure is printed, and an empty map is returned instead of an exception.
        try {
            detalhes.put("geraRelatorio", ConfiguracaoOrcamentoHelper.temRelatorio());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detalhes;
    }
}
