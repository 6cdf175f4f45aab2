/*
 * Configuration for the "my orders" list screen, from the "PecConfiguracaoPedidos" instance. It
 * supplies the PLACEPED search placeholder, the list module and a details map, and returns null
 * for advanced filters. getDetalhes combines the report, attachment-display and attach-permission
 * flags from the record with the formatted file-type list. It also adds a budget flag derived from
 * two system preferences.
 */
package br.com.meldaria.code.pec.telas;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.model.FiltroAvancado;
import br.com.meldaria.code.pec.model.ModuloJava;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeusPedidosConfiguracao extends TelaConfiguracao {
    private static final OrigemConfigEnum ORIGEM = OrigemConfigEnum.LISTA_PEDIDO;
    private static final String INSTANCIA_CONFIGURACAO = "PecConfiguracaoPedidos";

    public MeusPedidosConfiguracao() {
        super(ORIGEM, INSTANCIA_CONFIGURACAO);
    }

    @Override
    public String getPlaceHolder() {
        return configuracaoVO == null ? null : configuracaoVO.asString("PLACEPED");
    }

    @Override
    public ModuloJava getModulo() {
        return configuracaoVO == null ? null : new ModuloJava(configuracaoVO.asBigDecimal("CODMODULOLIST"), configuracaoVO.asString("CLASSNAMELIST"));
    }

    @Override
    public List<FiltroAvancado> getFiltros() {
        return null;
    }

    @Override
    public Map<String, Object> getDetalhes() {
        Map<String, Object> detalhes = new HashMap<>();

        // Entries are added in order, and an exception stops at the failing one; earlier keys stay
        // in the returned map.
        try {
            detalhes.put("exibeRelatorio", configuracaoVO.asBoolean("EXBRELATORIO"));
            detalhes.put("exibeAnexo", configuracaoVO.asBoolean("EXBANEXO"));
            detalhes.put("permiteAnexar", configuracaoVO.asBoolean("ANEXO"));
            detalhes.put("tipoArquivo", getTiposArquivoFormatado());
            // Budgets are shown only when the system both uses and lists them. Because &&
            // short-circuits, listaOrcamentos is not called when utilizaOrcamento is false.
            detalhes.put("exibeOrcamento", PreferenciasSistemaHelper.utilizaOrcamento() && PreferenciasSistemaHelper.listaOrcamentos());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return detalhes;
    }

    /**
     * Prefixes each comma-separated TIPOARQUIVO entry with a dot and appends a comma, e.g.
     * "pdf,png" gives ".pdf,.png,". A null value gives "*".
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
