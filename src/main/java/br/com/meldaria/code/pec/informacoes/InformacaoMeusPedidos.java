/*
 * Gathers what the portal needs for the "my orders" area. This covers three screen configurations
 * (the list, the order detail and the order items), the order statuses, whether any list reports
 * exist and the personalization module. It then probes which parts the personalization overrides.
 * build() runs these steps in order. Only buildPersonalizacao catches exceptions, and only
 * MGEModelException.
 */
package br.com.meldaria.code.pec.informacoes;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.RelatorioHelper;
import br.com.meldaria.code.pec.helper.StatusPedidoHelper;
import br.com.meldaria.code.pec.model.ConfiguracaoTela;
import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.code.pec.model.StatusPedido;
import br.com.meldaria.code.pec.personalizacao.MeusPedidosPersonalizacao;
import br.com.meldaria.code.pec.telas.DefaultConfiguracao;
import br.com.meldaria.code.pec.telas.MeusPedidosConfiguracao;
import br.com.meldaria.code.pec.telas.TelaConfiguracao;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.util.List;

public class InformacaoMeusPedidos {

    private ConfiguracaoTela lista;
    private ConfiguracaoTela detalhe;
    private ConfiguracaoTela itens;
    private Boolean existeRelatorios;
    private List<StatusPedido> status;
    private BigDecimal quantidadeProdutosConfigurados;
    private Boolean existePersonalizacao;
    private ModuloJava personalizacao;
    private Boolean listaPersonalizada;
    private Boolean detalhePersonalizado;
    private Boolean parametrosRelatorioPersonalizado;

    /**
     * The detail and item configurations both use DefaultConfiguracao and differ only in their
     * OrigemConfigEnum value.
     */
    public void build() {
        MeusPedidosConfiguracao listaConfiguracao = new MeusPedidosConfiguracao();
        TelaConfiguracao detalheConfigurcao = new DefaultConfiguracao(OrigemConfigEnum.DETALHE_PEDIDO);
        DefaultConfiguracao listaItensConfigurcao = new DefaultConfiguracao(OrigemConfigEnum.DETALHE_PEDIDO_ITENS);
        this.setLista(listaConfiguracao.build());
        this.setDetalhe(detalheConfigurcao.build());
        this.setItens(listaItensConfigurcao.build());
        this.setStatus(StatusPedidoHelper.listStatus());
        // True when RelatorioHelper returns at least one report for LISTA_PEDIDO with the argument
        // BigDecimal.ONE.
        this.setExisteRelatorios(RelatorioHelper.listRelatorios(OrigemConfigEnum.LISTA_PEDIDO, BigDecimal.ONE).size() > 0);
        // getModulo() is read from the list configuration only after build() has run on that same
        // object.
        this.setPersonalizacao(listaConfiguracao.getModulo());
        buildPersonalizacao();
    }

    /**
     * Probes the list, detail and report-parameter calls in turn, all with null arguments, on one
     * shared personalization object. Each defaultResponse() read sits directly after the call it
     * judges. An MGEModelException at any point is printed. Flags set before the failure keep
     * their values, while the one being computed and those after it stay null. Unlike the
     * financial area, a failed listing is not treated as customized.
     */
    private void buildPersonalizacao() {
        MeusPedidosPersonalizacao meusPedidosPersonalizacao = new MeusPedidosPersonalizacao(null, null, null, EntityFacadeFactory.getDWFFacade());
        try {
            // This existePersonalizacao flag is computed separately from the module stored in
            // build(), which comes from the list configuration instead.
            this.setExistePersonalizacao(meusPedidosPersonalizacao.existePersonalizacao());
            meusPedidosPersonalizacao.listar(0, 0, false, null, null);
            this.setListaPersonalizada(!meusPedidosPersonalizacao.defaultResponse());
            meusPedidosPersonalizacao.detalhes(null);
            this.setDetalhePersonalizado(!meusPedidosPersonalizacao.defaultResponse());
            meusPedidosPersonalizacao.parametros(null, null);
            this.setParametrosRelatorioPersonalizado(!meusPedidosPersonalizacao.defaultResponse());
        } catch (MGEModelException e) {
            e.printStackTrace();
        }
    }

    public ConfiguracaoTela getLista() {
        return lista;
    }

    public void setLista(ConfiguracaoTela lista) {
        this.lista = lista;
    }

    public ConfiguracaoTela getDetalhe() {
        return detalhe;
    }

    public void setDetalhe(ConfiguracaoTela detalhe) {
        this.detalhe = detalhe;
    }

    public ConfiguracaoTela getItens() {
        return itens;
    }

    public void setItens(ConfiguracaoTela itens) {
        this.itens = itens;
    }

    public Boolean getExisteRelatorios() {
        return existeRelatorios;
    }

    public void setExisteRelatorios(Boolean existeRelatorios) {
        this.existeRelatorios = existeRelatorios;
    }

    public List<StatusPedido> getStatus() {
        return status;
    }

    public void setStatus(List<StatusPedido> status) {
        this.status = status;
    }

    public BigDecimal getQuantidadeProdutosConfigurados() {
        return quantidadeProdutosConfigurados;
    }

    public void setQuantidadeProdutosConfigurados(BigDecimal quantidadeProdutosConfigurados) {
        this.quantidadeProdutosConfigurados = quantidadeProdutosConfigurados;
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

    public Boolean getDetalhePersonalizado() {
        return detalhePersonalizado;
    }

    public void setDetalhePersonalizado(Boolean detalhePersonalizado) {
        this.detalhePersonalizado = detalhePersonalizado;
    }

    public Boolean getParametrosRelatorioPersonalizado() {
        return parametrosRelatorioPersonalizado;
    }

    public void setParametrosRelatorioPersonalizado(Boolean parametrosRelatorioPersonalizado) {
        this.parametrosRelatorioPersonalizado = parametrosRelatorioPersonalizado;
    }

    public Boolean getExistePersonalizacao() {
        return existePersonalizacao;
    }

    public void setExistePersonalizacao(Boolean existePersonalizacao) {
        this.existePersonalizacao = existePersonalizacao;
    }
}
