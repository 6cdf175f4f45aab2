/*
 * Configuration for the service order list screen, from the "PecConfiguracaoOS" instance. It
 * supplies the PLACEBUSCA placeholder and the list module built from CODMODULOLIST and
 * CLASSNAMELIST. Both are null when configuracaoVO is null.
 */
package br.com.meldaria.code.pec.telas;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.model.ModuloJava;

import java.util.Map;

public class OrdemServicoConfiguracao extends TelaConfiguracao{
    private static final OrigemConfigEnum ORIGEM = OrigemConfigEnum.LISTA_OS;
    private static final String INSTANCIA_CONFIGURACAO = "PecConfiguracaoOS";
    private Map<String, Object> detalhes;

    public OrdemServicoConfiguracao() {
        super(ORIGEM, INSTANCIA_CONFIGURACAO);
    }

    @Override
    public String getPlaceHolder() {
        return configuracaoVO == null ? null : configuracaoVO.asString("PLACEBUSCA");
    }

    @Override
    public ModuloJava getModulo() {
        // A ModuloJava is created even if both fields are null, so the result is non-null whenever
        // configuracaoVO is set.
        return configuracaoVO == null ? null : new ModuloJava(configuracaoVO.asBigDecimal("CODMODULOLIST"), configuracaoVO.asString("CLASSNAMELIST"));
    }
}
