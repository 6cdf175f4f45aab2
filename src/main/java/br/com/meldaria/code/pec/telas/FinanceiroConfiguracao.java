/*
 * Configuration for the financial list screen, from the "PecConfiguracaoFinanceiro" instance. It
 * supplies the placeholder, the list module, and details on report display and receipt attachment.
 * getDetalhes returns a fresh map and also stores it in the detalhes field. exibeRelatorio reuses
 * that stored map, so the flags are read again only when getDetalhes is called again.
 */
package br.com.meldaria.code.pec.telas;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.FinanceiroHelper;
import br.com.meldaria.code.pec.model.FiltroAvancado;
import br.com.meldaria.code.pec.model.ModuloJava;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceiroConfiguracao extends TelaConfiguracao{

    private static final OrigemConfigEnum ORIGEM = OrigemConfigEnum.LISTA_FINANCEIRO;
    private static final String INSTANCIA_CONFIGURACAO = "PecConfiguracaoFinanceiro";
    /**
     * Last map built by getDetalhes; null until the first call.
     */
    private Map<String, Object> detalhes;

    public FinanceiroConfiguracao() {
        super(ORIGEM, INSTANCIA_CONFIGURACAO);
    }

    @Override
    public String getPlaceHolder() {
        return configuracaoVO == null ? null : configuracaoVO.asString("PLACEBUSCA");
    }

    @Override
    public ModuloJava getModulo() {
        return configuracaoVO == null ? null : new ModuloJava(configuracaoVO.asBigDecimal("CODMODULOLIST"), configuracaoVO.asString("CLASSNAMELIST"));
    }

    @Override
    public Map<String, Object> getDetalhes() {
        Map<String, Object> detalhes = new HashMap<>();

        try {
            detalhes.put("exibeRelatorio", configuracaoVO.asBoolean("EXBRELATORIO"));
            // Receipt attachment comes from FinanceiroHelper, not from this screen's record.
            detalhes.put("anexoComprovante",FinanceiroHelper.anexacaoComprovanteFinanceiro());
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.detalhes = detalhes;

        return detalhes;
    }

    /**
     * Builds the details on first use. Returns false when the key is absent, which happens when
     * reading EXBRELATORIO threw before the put; a stored null comes back as null.
     */
    public Boolean exibeRelatorio() {
        if(this.detalhes == null)
            getDetalhes();

        if(!this.detalhes.containsKey("exibeRelatorio"))
            return false;

        return (Boolean) this.detalhes.get("exibeRelatorio");
    }

    @Override
    public List<FiltroAvancado> getFiltros() {
        return null;
    }
}
