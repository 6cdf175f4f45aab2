/*
 * Configuration for the order detail screen, backed by the "PecConfiguracaoPedidos" instance.
 * Placeholder, module and filters all return null. getDetalhes reads the ANEXO attachment flag and
 * hands the accepted file types to getTiposArquivoFormatado.
 */
package br.com.meldaria.code.pec.telas;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.model.FiltroAvancado;
import br.com.meldaria.code.pec.model.ModuloJava;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetalhePedidoConfiguracao extends TelaConfiguracao {
    private static final OrigemConfigEnum ORIGEM = OrigemConfigEnum.DETALHE_PEDIDO;
    private static final String INSTANCIA_CONFIGURACAO = "PecConfiguracaoPedidos";

    public DetalhePedidoConfiguracao() {
        super(ORIGEM, INSTANCIA_CONFIGURACAO);
    }

    @Override
    public String getPlaceHolder() {
        return null;
    }

    @Override
    public ModuloJava getModulo() {
        return null;
    }

    @Override
    public List<FiltroAvancado> getFiltros() {
        return null;
    }

    @Override
    public Map<String, Object> getDetalhes() {
        Map<String, Object> detalhes = new HashMap<>();

        // If either read throws, the exception is printed and the keys added so far are returned,
        // so the map may be partial.
        try {
            detalhes.put("permiteAnexar", configuracaoVO.asBoolean("ANEXO"));
            detalhes.put("tipoArquivo", getTiposArquivoFormatado());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return detalhes;
    }

    /**
     * Turns the comma-separated TIPOARQUIVO value into dot-prefixed entries with a trailing comma,
     * e.g. "pdf,jpg" becomes ".pdf,.jpg,". A null value gives "*".
     */
    public String getTiposArquivoFormatado() {
        String[] tiposArquivo = configuracaoVO.asString("TIPOARQUIVO") != null ? configuracaoVO.asString("TIPOARQUIVO").split(",") : new String[]{};

        if (tiposArquivo.length > 0) {
            String tiposArquivosFormatado = "";
            for (String tipoArquivo : tiposArquivo) {
                tiposArquivosFormatado += "." + tipoArquivo + ",";
            }
            return tiposArquivosFormatado;
        }

        return "*";
    }
}
