/*
 * Builds the new-order screen configuration from the "PecConfiguracaoNovoPedido" instance. The
 * details map combines record fields, stock settings, system preferences and a flag from the
 * separate orders configuration. build assembles campos, placeholder, details, advanced filters
 * and the optional form into a ConfiguracaoTela, calling the getters in that order. The partner,
 * contact and user codes feed the personalization that decides whether the form is shown. The
 * nested OrcamentoConfiguracao snapshots the budget-related fields of the same record.
 */
package br.com.meldaria.code.pec.telas;

import br.com.meldaria.code.pec.enums.ModoVisualizacaoProdutosEnum;
import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.formulario.CamposFormulario;
import br.com.meldaria.code.pec.helper.CamposLancamentoPedidoHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.helper.busca.FiltroAvancadoHelper;
import br.com.meldaria.code.pec.helper.telas.NovoPedidoHelper;
import br.com.meldaria.code.pec.model.ConfiguracaoTela;
import br.com.meldaria.code.pec.model.EstoqueConfig;
import br.com.meldaria.code.pec.model.FiltroAvancado;
import br.com.meldaria.code.pec.personalizacao.NovoPedidoPersonalizacao;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovoPedidoConfiguracao extends TelaConfiguracao {

    private static final OrigemConfigEnum ORIGEM = OrigemConfigEnum.NOVO_PEDIDO;
    private static final String INSTANCIA_CONFIGURACAO = "PecConfiguracaoNovoPedido";
    /**
     * Last map produced by getDetalhes, replaced on every call.
     */
    private Map<String, Object> detalhes;
    /**
     * Partner, contact and user codes. They stay null with the no-argument constructor and are
     * passed to NovoPedidoPersonalizacao by getFormulario.
     */
    private BigDecimal codParc;
    private BigDecimal codCtt;
    private BigDecimal codUsu;

    public NovoPedidoConfiguracao() {
        super(ORIGEM, INSTANCIA_CONFIGURACAO);
    }

    public NovoPedidoConfiguracao(BigDecimal codParc, BigDecimal codCtt, BigDecimal codUsu) {
        super(ORIGEM, INSTANCIA_CONFIGURACAO);
        this.setCodParc(codParc);
        this.setCodCtt(codCtt);
        this.setCodUsu(codUsu);
    }

    @Override
    public String getPlaceHolder() {
        return configuracaoVO == null ? null : configuracaoVO.asString("PLACEHOLDER");
    }

    @Override
    public Map<String, Object> getDetalhes() {
        Map<String, Object> detalhes = new HashMap<>();

        try {
            // Stock settings are fetched first, so if that lookup throws, the returned map is
            // empty.
            EstoqueConfig estoqueConfig = NovoPedidoHelper.getConfigEstoque();
            // HRENVINI and HRENVFIM hold times as numbers such as 830, which formataHHMM renders
            // as "08:30". A null field maps to null.
            detalhes.put("horarioInicialPedido", (configuracaoVO.asBigDecimal("HRENVINI") != null ? formataHHMM(configuracaoVO.asBigDecimal("HRENVINI")) : null));
            detalhes.put("horarioFinalPedido", (configuracaoVO.asBigDecimal("HRENVFIM") != null ? formataHHMM(configuracaoVO.asBigDecimal("HRENVFIM")) : null));
            detalhes.put("horarioValido", NovoPedidoHelper.horarioPedidoValido());
            detalhes.put("modoVisualizacao", getModoVizualizacao());
            detalhes.put("observacaoObrigatoria", configuracaoVO.asBoolean("USAOBS"));
            detalhes.put("observacaoPlaceholder", configuracaoVO.asString("PLACEOBS"));
            detalhes.put("validaEstoque", estoqueConfig.getValidaEstoque());
            detalhes.put("visualizarEstoque", estoqueConfig.getVisualizarEstoque());
            detalhes.put("visualizarProdutoSemSaldo", estoqueConfig.getVisualizarProdutoSemSaldo());
            detalhes.put("retirarLocal", configuracaoVO.asBoolean("RETIRARLOCAL"));
            detalhes.put("validaMinimoMaximoPedido", configuracaoVO.asBoolean("VALIDATOTALPED"));
            // Order release is read from the "PecConfiguracaoPedidos" record, not from this
            // screen's own record.
            detalhes.put("liberacaoPedido", this.usaLiberacaoPedido());
            // Budgets are enabled only when both this screen's ORCAMENTO flag and the system
            // preference are true.
            detalhes.put("habilitaOrcamento", configuracaoVO.asBoolean("ORCAMENTO") && PreferenciasSistemaHelper.utilizaOrcamento());
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.detalhes = detalhes;
        return detalhes;
    }

    @Override
    public List<FiltroAvancado> getFiltros() {
        return FiltroAvancadoHelper.listar();
    }

    @Override
    public List<CamposFormulario> getFormulario() {
        // A new personalization is built on each call with the current codes, so the setters must
        // run before this method for their values to count.
        NovoPedidoPersonalizacao novoPedidoPersonalizacao = new NovoPedidoPersonalizacao(this.getCodUsu(), this.getCodParc(), this.getCodCtt(), EntityFacadeFactory.getDWFFacade());
        Boolean exibeFormulario = novoPedidoPersonalizacao.exibirFormulario();
        Boolean isDefaultResponse = novoPedidoPersonalizacao.defaultResponse();

        // The form is suppressed only when the personalization neither asks to show it nor reports
        // a default response. In every other case all launch fields are listed.
        if(!exibeFormulario && !isDefaultResponse)
            return new ArrayList<>();

        // Copied into a new ArrayList so the returned list is separate from the one the helper
        // returned.
        List<CamposFormulario> camposLayouts = new ArrayList<>(CamposLancamentoPedidoHelper.listar());

        return camposLayouts;
    }

    @Override
    public ConfiguracaoTela build() {
        // Every getter runs on each build, so the cached detalhes field is refreshed and a new
        // personalization is created every time.
        return new ConfiguracaoTela(this.getCampos(), this.getPlaceHolder(), this.getDetalhes(), this.getFiltros(), this.getFormulario());
    }
    /**
     * Requires configuracaoVO to be set, because the nested constructor reads from it immediately.
     */
    public OrcamentoConfiguracao getOrcamento() {
        return new OrcamentoConfiguracao(configuracaoVO);
    }

    /**
     * Each enabled flag adds one mode, always in the order TABELA, CARD, LISTA; MODOIMAGEM maps to
     * LISTA. With no flags set, the list is empty.
     */
    private List<ModoVisualizacaoProdutosEnum> getModoVizualizacao() {
        List<ModoVisualizacaoProdutosEnum> modoVisualizacaoProdutosEnums = new ArrayList<>();

        if (configuracaoVO.asBoolean("MODOGRID")) modoVisualizacaoProdutosEnums.add(ModoVisualizacaoProdutosEnum.TABELA);

        if (configuracaoVO.asBoolean("MODOCARD")) modoVisualizacaoProdutosEnums.add(ModoVisualizacaoProdutosEnum.CARD);

        if (configuracaoVO.asBoolean("MODOIMAGEM")) modoVisualizacaoProdutosEnums.add(ModoVisualizacaoProdutosEnum.LISTA);

        return modoVisualizacaoProdutosEnums;
    }

    /**
     * Reads USALIBPED from the "PecConfiguracaoPedidos" record with primary key 1. Any exception,
     * including one caused by the record not being found, yields false.
     */
    private Boolean usaLiberacaoPedido() {
        try {
            JapeWrapper configDAO = JapeFactory.dao("PecConfiguracaoPedidos");
            DynamicVO configVO = configDAO.findByPK(BigDecimal.ONE);

            return configVO.asBoolean("USALIBPED");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Snapshot of the budget fields taken at construction. Later changes to the record are not
     * reflected, and the setters change only this object.
     */
    public static class OrcamentoConfiguracao {

        private Boolean existeOrcamento;
        private BigDecimal codModulo;
        private String className;
        private BigDecimal numRelatorio;
        private Boolean existePersonalizacao;
        private BigDecimal nuNota;

        public OrcamentoConfiguracao(DynamicVO configuracaoVO) {
            // Same rule as habilitaOrcamento in getDetalhes: the screen flag and the system
            // preference must both be true.
            existeOrcamento = configuracaoVO.asBoolean("ORCAMENTO") && PreferenciasSistemaHelper.utilizaOrcamento();
            codModulo = configuracaoVO.asBigDecimal("CODMODULOORC");
            className = configuracaoVO.asString("CLASSNAMEORC");
            numRelatorio = configuracaoVO.asBigDecimal("NURFEORC");
            // A personalization exists only when both a module code and a non-empty class name are
            // configured.
            existePersonalizacao = codModulo != null && !StringUtils.isEmpty(className);
            nuNota = configuracaoVO.asBigDecimal("NUNOTAORC");
        }
        public Boolean getExisteOrcamento() {
            return existeOrcamento;
        }

        public void setExisteOrcamento(Boolean existeOrcamento) {
            this.existeOrcamento = existeOrcamento;
        }

        public BigDecimal getCodModulo() {
            return codModulo;
        }

        public void setCodModulo(BigDecimal codModulo) {
            this.codModulo = codModulo;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public BigDecimal getNumRelatorio() {
            return numRelatorio;
        }

        public void setNumRelatorio(BigDecimal numRelatorio) {
            this.numRelatorio = numRelatorio;
        }

        public Boolean getExistePersonalizacao() {
            return existePersonalizacao;
        }

        public void setExistePersonalizacao(Boolean existePersonalizacao) {
            this.existePersonalizacao = existePersonalizacao;
        }

        public BigDecimal getNuNota() {
            return nuNota;
        }

        public void setNuNota(BigDecimal nuNota) {
            this.nuNota = nuNota;
        }
    }

    /**
     * Pads the value on the left with zeros to four characters and splits it as HH:MM, e.g. 930
     * becomes "0930" and then "09:30". Only the first four characters of the padded string are
     * used.
     */
    private String formataHHMM(Object data) {
        String strOrigem = data.toString();
        strOrigem = StringUtils.padl(strOrigem, 4, '0');
        StringBuffer strHora = new StringBuffer();
        strHora.append(strOrigem.substring(0, 2));
        strHora.append(":");
        strHora.append(strOrigem.substring(2, 4));
        return strHora.toString();
    }

    public BigDecimal getCodParc() {
        return codParc;
    }

    public void setCodParc(BigDecimal codParc) {
        this.codParc = codParc;
    }

    public BigDecimal getCodCtt() {
        return codCtt;
    }

    public void setCodCtt(BigDecimal codCtt) {
        this.codCtt = codCtt;
    }

    public BigDecimal getCodUsu() {
        return codUsu;
    }

    public void setCodUsu(BigDecimal codUsu) {
        this.codUsu = codUsu;
    }
}
