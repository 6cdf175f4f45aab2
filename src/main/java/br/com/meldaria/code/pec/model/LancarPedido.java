/*
 * Models an order launch request and converts it to and from PecDadosPedidos. Header data
 * (delivery address code, sale type, origin, observation, informative and budget pairs) moves
 * through the PecDadosPedidos constructor and toPecDadosPedidos. Line items are converted
 * separately by buildPecItensPedidos into PecDadosPedidos.PecItensPedido objects. The nested
 * ItensPedido holds one line, and VariacaoItem holds one dimensioned variation of a line.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.extensions.pedidos.PecDadosPedidos;
import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LancarPedido{

    private BigDecimal codEnderecoEntrega;
    private BigDecimal codTipoVenda;
    private List<ItensPedido> itens;
    private String origem;
    private String observacao;
    private List<KeyValueObject> informativos;
    private List<KeyValueObject> orcamento;

    /**
     * Starts with an empty, mutable item list. This lets buildPecItensPedidos run on a fresh
     * instance and lets items be added through getItens.
     */
    public LancarPedido() {
        setItens(new ArrayList<ItensPedido>());
    }

    /**
     * Copies only the six header fields, and pedido must not be null. itens is not set and stays
     * null, so call setItens before buildPecItensPedidos or getItens().add on an instance made
     * this way, or a NullPointerException follows.
     */
    public LancarPedido(PecDadosPedidos pedido) {
        this.setCodEnderecoEntrega(pedido.getCodEnderecoEntrega());
        this.setCodTipoVenda(pedido.getCodTipoVenda());
        this.setOrigem(pedido.getOrigem());
        this.setInformativos(pedido.getInformativos());
        this.setObservacao(pedido.getObservacao());
        this.setOrcamento(pedido.getOrcamento());
    }

    /**
     * Creates a new PecDadosPedidos carrying the same six header fields that the constructor above
     * reads, so a round trip through both keeps those values. Items are not included and must be
     * passed on through buildPecItensPedidos.
     */
    public PecDadosPedidos toPecDadosPedidos() {
        PecDadosPedidos pecDadosPedidos = new PecDadosPedidos();
        pecDadosPedidos.setCodEnderecoEntrega(this.getCodEnderecoEntrega());
        pecDadosPedidos.setCodTipoVenda(this.codTipoVenda);
        pecDadosPedidos.setOrigem(this.getOrigem());
        pecDadosPedidos.setInformativos(this.getInformativos());
        pecDadosPedidos.setObservacao(this.observacao);
        pecDadosPedidos.setOrcamento(this.getOrcamento());
        return pecDadosPedidos;
    }

    /**
     * Builds one PecItensPedido per entry in itens, in list order, copying eight fields;
     * sequencia, campos, produtoVO and codEmp are not carried over. For example, items with
     * codProd 10 and 20 give a two-element list whose codProd values are 10 and 20. An empty item
     * list gives an empty result, and a null list throws a NullPointerException.
     */
    public List<PecDadosPedidos.PecItensPedido> buildPecItensPedidos() {
        List<PecDadosPedidos.PecItensPedido> itensPedidos = new ArrayList<>();

        for (ItensPedido item : this.getItens()) {
            PecDadosPedidos.PecItensPedido pecItensPedido = new PecDadosPedidos.PecItensPedido();

            pecItensPedido.setCodProd(item.getCodProd());
            pecItensPedido.setCodLocal(item.getCodLocal());
            pecItensPedido.setControle(item.getControle());
            pecItensPedido.setDesconto(item.getDesconto());
            pecItensPedido.setQuantidade(item.getQuantidade());
            pecItensPedido.setCodVol(item.getCodVol());
            pecItensPedido.setValor(item.getValor());
            pecItensPedido.setVariacoes(item.getVariacoes());

            itensPedidos.add(pecItensPedido);
        }

        return itensPedidos;
    }


    public BigDecimal getCodEnderecoEntrega() {
        return codEnderecoEntrega;
    }

    public void setCodEnderecoEntrega(BigDecimal codEnderecoEntrega) {
        this.codEnderecoEntrega = codEnderecoEntrega;
    }

    public BigDecimal getCodTipoVenda() {
        return codTipoVenda;
    }

    public void setCodTipoVenda(BigDecimal codTipoVenda) {
        this.codTipoVenda = codTipoVenda;
    }

    public List<ItensPedido> getItens() {
        return itens;
    }

    public void setItens(List<ItensPedido> itens) {
        this.itens = itens;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public List<KeyValueObject> getInformativos() {
        return informativos;
    }

    public void setInformativos(List<KeyValueObject> informativos) {
        this.informativos = informativos;
    }

    public List<KeyValueObject> getOrcamento() {
        return orcamento;
    }

    public void setOrcamento(List<KeyValueObject> orcamento) {
        this.orcamento = orcamento;
    }

    /**
     * One order line. Each constructor sets a different subset of fields, and anything not passed
     * stays null. For example, a line built with only codProd and a quantity has a null valor,
     * codLocal and desconto.
     */
    public static class ItensPedido {

        private BigDecimal sequencia;
        private BigDecimal codProd;
        private BigDecimal quantidade;
        private BigDecimal valor;
        private BigDecimal codLocal;
        private String controle;
        private String codVol;
        private BigDecimal desconto;
        private List<VariacaoItem> variacoes;
        /**
         * Extra per-line values keyed by name, stored as the map reference given.
         */
        private Map<String, Object> campos;
        /**
         * Product record attached to the line. buildPecItensPedidos does not forward it, so it
         * stays on this side of the conversion.
         */
        private DynamicVO produtoVO;
        private BigDecimal codEmp;


        public ItensPedido() {
        }

        public ItensPedido(BigDecimal codProd, BigDecimal qtdNeg) {
            this.setCodProd(codProd);
            this.setQuantidade(qtdNeg);
        }

        public ItensPedido(BigDecimal sequencia, BigDecimal codProd, BigDecimal quantidade, BigDecimal valor) {
            this.setSequencia(sequencia);
            this.setCodProd(codProd);
            this.setQuantidade(quantidade);
            this.setValor(valor);
        }

        /**
         * Copies an existing line field by field, except sequencia, variacoes and codEmp, which
         * stay null in the copy. campos and produtoVO are shared by reference, so a change made to
         * the map through one item is seen through the other. A null item throws a
         * NullPointerException.
         */
        public ItensPedido(ItensPedido item) {
            this.setCodProd(item.getCodProd());
            this.setQuantidade(item.getQuantidade());
            this.setValor(item.getValor());
            this.setCodLocal(item.getCodLocal());
            this.setControle(item.getControle());
            this.setCodVol(item.getCodVol());
            this.setDesconto(item.getDesconto());
            this.setCampos(item.getCampos());
            this.setProdutoVO(item.getProdutoVO());
        }

        public BigDecimal getSequencia() {
            return sequencia;
        }

        public void setSequencia(BigDecimal sequencia) {
            this.sequencia = sequencia;
        }

        public BigDecimal getQuantidade() {
            return quantidade;
        }

        public void setQuantidade(BigDecimal qtdNeg) {
            this.quantidade = qtdNeg;
        }

        public BigDecimal getValor() {
            return valor;
        }

        public void setValor(BigDecimal vlrUnit) {
            this.valor = vlrUnit;
        }

        public BigDecimal getCodProd() {
            return codProd;
        }

        public void setCodProd(BigDecimal codProd) {
            this.codProd = codProd;
        }

        public BigDecimal getCodLocal() {
            return codLocal;
        }

        public void setCodLocal(BigDecimal codLocal) {
            this.codLocal = codLocal;
        }

        public String getControle() {
            return controle;
        }

        public void setControle(String controle) {
            this.controle = controle;
        }

        public String getCodVol() {
            return codVol;
        }

        public void setCodVol(String codVol) {
            this.codVol = codVol;
        }

        public BigDecimal getDesconto() {
            return desconto;
        }

        public void setDesconto(BigDecimal desconto) {
            this.desconto = desconto;
        }

        public Map<String, Object> getCampos() {
            return campos;
        }

        public void setCampos(Map<String, Object> campos) {
            this.campos = campos;
        }

        public List<VariacaoItem> getVariacoes() {
            return variacoes;
        }

        public void setVariacoes(List<VariacaoItem> variacoes) {
            this.variacoes = variacoes;
        }

        public DynamicVO getProdutoVO() {
            return produtoVO;
        }

        public void setProdutoVO(DynamicVO produtoVO) {
            this.produtoVO = produtoVO;
        }

		public BigDecimal getCodEmp() {
			return codEmp;
		}

		public void setCodEmp(BigDecimal codEmp) {
			this.codEmp = codEmp;
		}
    }

    /**
     * One variation of a line, given by comprimento and quantidade, with optional altura, largura
     * and controle. The two-argument constructor leaves those three null.
     */
    public static class VariacaoItem {

        private BigDecimal comprimento;
        private BigDecimal quantidade;
        private String controle;
        private BigDecimal altura;
        private BigDecimal largura;

        public VariacaoItem() {
        }

        public VariacaoItem(BigDecimal comprimento, BigDecimal quantidade) {
            this.setComprimento(comprimento);
            this.setQuantidade(quantidade);
        }

        public BigDecimal getComprimento() {
            return comprimento;
        }

        public void setComprimento(BigDecimal comprimento) {
            this.comprimento = comprimento;
        }

        public BigDecimal getQuantidade() {
            return quantidade;
        }

        public void setQuantidade(BigDecimal quantidade) {
            this.quantidade = quantidade;
        }

        public String getControle() {
            return controle;
        }

        public void setControle(String controle) {
            this.controle = controle;
        }

        public BigDecimal getAltura() {
            return altura;
        }

        public BigDecimal getLargura() {
            return largura;
        }

        public void setAltura(BigDecimal altura) {
            this.altura = altura;
        }

        public void setLargura(BigDecimal largura) {
            this.largura = largura;
        }
    }
}
