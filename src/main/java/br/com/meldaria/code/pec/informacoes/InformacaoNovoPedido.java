/*
 * Gathers the settings a new-order screen needs into one object: the note model from system
 * preferences, the price table description and dynamic-price flag, counts of products flagged with
 * USAPEC, the screen configuration, the negotiation types enabled for the portal, and flags
 * telling which customization hooks replace the default behaviour. build() runs the private
 * builders in a fixed order, and each one fills its fields through the public setters. Most
 * builders catch their own exceptions, so a failing step leaves its fields null and the later
 * steps still run. buildConfiguracao has no handler, so an exception there ends build() before the
 * negotiation types and customization flags are filled.
 */
package br.com.meldaria.code.pec.informacoes;

import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoConsultaPrecoHelper;
import br.com.meldaria.code.pec.model.ConfiguracaoTela;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.code.pec.personalizacao.NovoPedidoPersonalizacao;
import br.com.meldaria.code.pec.telas.NovoPedidoConfiguracao;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.comercial.CalculoPrecoDinamico;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.ParameterUtils;

import com.meldaria.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InformacaoNovoPedido {
    private BigDecimal numModeloNota;
    private String tipoTabelaPreco;
    private Boolean precoDinamico, existeProdutoUsaPec, existeProdutoUsaPecEAtivo;
    /**
     * Number of products that have USAPEC = 'S' and ATIVO = 'S'. It is 0 when no product has
     * USAPEC set, and also when the count query fails.
     */
    private Integer quantidadeProdutosConfigurados;

    private ConfiguracaoTela configuracao;

    private Boolean existePersonalizacao;
    private ModuloJava personalizacao;

    /**
     * Each flag is true when the customization module answered the matching call itself, or when
     * that call threw an exception. build() never sets exibeMetragemPersonalizado or
     * exibeFormularioPersonalizado.
     */
    private Boolean listaPersonalizada, novoPedidoPersonalizado, listaTipoNegociacaoPersonalizada, previsaoEntregaPersonalizada, exibeMetragemPersonalizado, listaEnderecoPersonalizada, exibeFormularioPersonalizado;

    /**
     * Holds negotiation types, not payment forms: the key is CODTIPVENDA as a string and the value
     * is DESCRTIPVENDA.
     */
    private List<KeyValueObject> listaFormasPagamento;

    /**
     * buildProduto reads a value that it set itself, so the order of steps matters only inside
     * that method. An unchecked exception from buildConfiguracao stops the remaining steps.
     */
    public void build() {
        buildNota();
        buildPreco();
        buildProduto();
        buildConfiguracao();
        buildTipoNegociacao();
        buildPersonalizacao();
    }

    private void buildNota() {
        try {
            setNumModeloNota(PreferenciasSistemaHelper.getModeloNotaPedido());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildPreco() {
        try {
            // The parameter is cast to BigDecimal before intValue(). If it is missing, the null
            // causes an exception that the catch below swallows. Then both tipoTabelaPreco and
            // precoDinamico stay null, because setPrecoDinamico is skipped.
            setTipoTabelaPreco(ProdutoConsultaPrecoHelper.getDescricao(((BigDecimal) ParameterUtils.getParameter("os.tipo.tabela.preco")).intValue()));
            setPrecoDinamico(CalculoPrecoDinamico.isCalcularPrecoDinamico());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The second query runs only when the first finds flagged products. For example, 5 flagged
     * with 2 active gives true, 2, true. With 0 flagged the result is false, 0, false and the
     * active count is never queried.
     */
    private void buildProduto() {
        setExisteProdutoUsaPec(countProdutos(false) > 0);
        setQuantidadeProdutosConfigurados(getExisteProdutoUsaPec() ? countProdutos(true) : 0);
        setExisteProdutoUsaPecEAtivo(getQuantidadeProdutosConfigurados() > 0);
    }

    private void buildConfiguracao() {
        NovoPedidoConfiguracao novoPedidoConfiguracao = new NovoPedidoConfiguracao();
        setConfiguracao(novoPedidoConfiguracao.build());
    }

    /**
     * Loads every TipoNegociacao row with PECUSAPORTAL = 'S'. Any exception is dropped without
     * logging. The list set afterwards is never null, but it may be empty or hold only the rows
     * added before the failure.
     */
    private void buildTipoNegociacao() {
        ArrayList<KeyValueObject> tiposNegociacoes = new ArrayList<>();
        JdbcWrapper jdbc = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            FinderWrapper finder = new FinderWrapper("TipoNegociacao", "PECUSAPORTAL = 'S'");
            jdbc = dwfEntityFacade.getJdbcWrapper();
            Collection<DynamicVO> dynamicVOs = dwfEntityFacade.findByDynamicFinderAsVO(finder);

            for (DynamicVO dynamicVO : dynamicVOs) {
                tiposNegociacoes.add(new KeyValueObject(String.valueOf(dynamicVO.asLong("CODTIPVENDA")), dynamicVO.asString("DESCRTIPVENDA")));
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path. jdbc is still null if getJdbcWrapper was never reached.
            JdbcWrapper.closeSession(jdbc);
        }

        setListaFormasPagamento(tiposNegociacoes);
    }

    /**
     * Probes each customization hook with empty or null arguments. Each flag is the negation of
     * defaultResponse() read right after its call, so each read must stay directly after its own
     * probe.
     */
    private void buildPersonalizacao() {
        NovoPedidoPersonalizacao novoPedidoPersonalizacao = new NovoPedidoPersonalizacao(null, null, null, EntityFacadeFactory.getDWFFacade());

        try {
            setExistePersonalizacao(novoPedidoPersonalizacao.existePersonalizacao());
            setPersonalizacao(novoPedidoPersonalizacao.getModuloJava());

            try {
                // A failure in lancar or listar counts as customized, and the flag is set to true.
                novoPedidoPersonalizacao.lancar(new LancarPedido());
                setNovoPedidoPersonalizado(!novoPedidoPersonalizacao.defaultResponse());
            } catch (Exception e) {
                setNovoPedidoPersonalizado(true);
            }

            try {
                novoPedidoPersonalizacao.listar(0, 0, false, new Filtro(), null);
                setListaPersonalizada(!novoPedidoPersonalizacao.defaultResponse());
            } catch (Exception e) {
                setListaPersonalizada(true);
            }

            // The last three probes have no catch of their own. An exception in any of them jumps
            // to the outer catch, which leaves that flag and the ones after it null.
            novoPedidoPersonalizacao.formasPagamento();
            setListaTipoNegociacaoPersonalizada(!novoPedidoPersonalizacao.defaultResponse());

            novoPedidoPersonalizacao.previsaoEntrega(null);
            setPrevisaoEntregaPersonalizada(!novoPedidoPersonalizacao.defaultResponse());

            novoPedidoPersonalizacao.enderecos();
            setListaEnderecoPersonalizada(!novoPedidoPersonalizacao.defaultResponse());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of USAPEC products, limited to active ones when total is true, as an int.
     * It returns 0 when there is no row or any exception occurs. The finally block releases the
     * statement and the session on every path, including the early return inside the if.
     */
    private int countProdutos(Boolean total) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();

            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT COUNT(*) FROM TGFPRO WHERE USAPEC = 'S'");

            if (total)
                sql.appendSql(" AND ATIVO = 'S'");

            ResultSet rs = sql.executeQuery();
            if (rs.next()) {
                // COUNT(*) is read as a BigDecimal and narrowed with intValue().
                return rs.getBigDecimal(1).intValue();
            }

            JdbcUtils.closeResultSet(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return 0;
    }

    public BigDecimal getNumModeloNota() {
        return numModeloNota;
    }

    public void setNumModeloNota(BigDecimal numModeloNota) {
        this.numModeloNota = numModeloNota;
    }

    public String getTipoTabelaPreco() {
        return tipoTabelaPreco;
    }

    public void setTipoTabelaPreco(String tipoTabelaPreco) {
        this.tipoTabelaPreco = tipoTabelaPreco;
    }

    public Boolean getPrecoDinamico() {
        return precoDinamico;
    }

    public void setPrecoDinamico(Boolean precoDinamico) {
        this.precoDinamico = precoDinamico;
    }

    public Boolean getExisteProdutoUsaPec() {
        return existeProdutoUsaPec;
    }

    public void setExisteProdutoUsaPec(Boolean existeProdutoUsaPec) {
        this.existeProdutoUsaPec = existeProdutoUsaPec;
    }

    public Boolean getExisteProdutoUsaPecEAtivo() {
        return existeProdutoUsaPecEAtivo;
    }

    public void setExisteProdutoUsaPecEAtivo(Boolean existeProdutoUsaPecEAtivo) {
        this.existeProdutoUsaPecEAtivo = existeProdutoUsaPecEAtivo;
    }

    public Integer getQuantidadeProdutosConfigurados() {
        return quantidadeProdutosConfigurados;
    }

    public void setQuantidadeProdutosConfigurados(Integer quantidadeProdutosConfigurados) {
        this.quantidadeProdutosConfigurados = quantidadeProdutosConfigurados;
    }

    public Boolean getExistePersonalizacao() {
        return existePersonalizacao;
    }

    public void setExistePersonalizacao(Boolean existePersonalizacao) {
        this.existePersonalizacao = existePersonalizacao;
    }

    public ModuloJava getPersonalizacao() {
        return personalizacao;
    }

    public void setPersonalizacao(ModuloJava personalizacao) {
        this.personalizacao = personalizacao;
    }

    public Boolean getListaPersonalizada() {
        return listaPersonalizada;
    }

    public void setListaPersonalizada(Boolean listaPersonalizada) {
        this.listaPersonalizada = listaPersonalizada;
    }

    public Boolean getNovoPedidoPersonalizado() {
        return novoPedidoPersonalizado;
    }

    public void setNovoPedidoPersonalizado(Boolean novoPedidoPersonalizado) {
        this.novoPedidoPersonalizado = novoPedidoPersonalizado;
    }

    public Boolean getListaTipoNegociacaoPersonalizada() {
        return listaTipoNegociacaoPersonalizada;
    }

    public void setListaTipoNegociacaoPersonalizada(Boolean listaTipoNegociacaoPersonalizada) {
        this.listaTipoNegociacaoPersonalizada = listaTipoNegociacaoPersonalizada;
    }

    public Boolean getPrevisaoEntregaPersonalizada() {
        return previsaoEntregaPersonalizada;
    }

    public void setPrevisaoEntregaPersonalizada(Boolean previsaoEntregaPersonalizada) {
        this.previsaoEntregaPersonalizada = previsaoEntregaPersonalizada;
    }

    public Boolean getExibeMetragemPersonalizado() {
        return exibeMetragemPersonalizado;
    }

    public void setExibeMetragemPersonalizado(Boolean exibeMetragemPersonalizado) {
        this.exibeMetragemPersonalizado = exibeMetragemPersonalizado;
    }

    public Boolean getListaEnderecoPersonalizada() {
        return listaEnderecoPersonalizada;
    }

    public void setListaEnderecoPersonalizada(Boolean listaEnderecoPersonalizada) {
        this.listaEnderecoPersonalizada = listaEnderecoPersonalizada;
    }

    public Boolean getExibeFormularioPersonalizado() {
        return exibeFormularioPersonalizado;
    }

    public void setExibeFormularioPersonalizado(Boolean exibeFormularioPersonalizado) {
        this.exibeFormularioPersonalizado = exibeFormularioPersonalizado;
    }

    public ConfiguracaoTela getConfiguracao() {
        return configuracao;
    }

    public void setConfiguracao(ConfiguracaoTela configuracao) {
        this.configuracao = configuracao;
    }

    public List<KeyValueObject> getListaFormasPagamento() {
        return listaFormasPagamento;
    }

    public void setListaFormasPagamento(List<KeyValueObject> listaFormasPagamento) {
        this.listaFormasPagamento = listaFormasPagamento;
    }
}
