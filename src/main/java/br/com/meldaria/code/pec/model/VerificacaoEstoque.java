/*
 * Holds the outcome of a stock check for an order: a validity flag and one entry per product with
 * its code, description, stock and requested quantity. Callers create it valid with an empty list,
 * append products through addProduto and set the flag themselves. Nothing here compares stock
 * against quantity.
 */
package br.com.meldaria.code.pec.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class VerificacaoEstoque {

    /**
     * Starts as true in the constructor, and only setEstoqueValido changes it.
     */
    private Boolean estoqueValido;
    private List<ProdutoVerificacao> produtos;

    public VerificacaoEstoque() {
    
        this.setEstoqueValido(true);
        this.setProdutos(new ArrayList<>());
    }

    /**
     * Appends to whatever list getProdutos returns, so a list passed to setProdutos receives later
     * entries, and a null list makes this throw NullPointerException.
     */
    public void addProduto(BigDecimal codProd, String descricao, BigDecimal estoque, BigDecimal quantidade) {

        this.getProdutos().add(new ProdutoVerificacao(codProd, descricao, estoque, quantidade));
    }

    public Boolean getEstoqueValido() {
        return estoqueValido;
    }

    public void setEstoqueValido(Boolean estoqueValido) {
        this.estoqueValido = estoqueValido;
    }

    public List<ProdutoVerificacao> getProdutos() {
        return produtos;
    }

    public void setProdutos(List<ProdutoVerificacao> produtos) {
        this.produtos = produtos;
    }

    /**
     * Private, so code outside VerificacaoEstoque can receive entries from getProdutos but cannot
     * name this type; the no-argument constructor leaves every field null.
     */
    private static class ProdutoVerificacao {
        
        private BigDecimal codProd;
        private String descricao;
        private BigDecimal estoque;
        private BigDecimal quantidadePedido;

        public ProdutoVerificacao() {
        }

        public ProdutoVerificacao(BigDecimal codProd, String descricao, BigDecimal estoque,
                BigDecimal quantidadePedido) {
            this.codProd = codProd;
            this.descricao = descricao;
            this.estoque = estoque;
            this.quantidadePedido = quantidadePedido;
        }

        public BigDecimal getCodProd() {
            return codProd;
        }

        public void setCodProd(BigDecimal codProd) {
            this.codProd = codProd;
        }

        public BigDecimal getEstoque() {
            return estoque;
        }

        public void setEstoque(BigDecimal estoque) {
            this.estoque = estoque;
        }

        public BigDecimal getQuantidadePedido() {
            return quantidadePedido;
        }

        public void setQuantidadePedido(BigDecimal quantidadePedido) {
            this.quantidadePedido = quantidadePedido;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }
    }
}
