/*
 * Holds three switches for stock display and validation. Each starts as false and can be changed
 * through its setter.
 */
package br.com.meldaria.code.pec.model;

public class EstoqueConfig {

    private Boolean visualizarEstoque;

    private Boolean visualizarProdutoSemSaldo;

    private Boolean validaEstoque;

    /**
     * Sets every switch to false, so each getter on a new instance returns false rather than null
     * until a setter changes it.
     */
    public EstoqueConfig() {
        this.setVisualizarEstoque(false);
        this.setVisualizarProdutoSemSaldo(false);
        this.setValidaEstoque(false);
    }

    /**
     * Mostra estoque do produto no app
     */
    public Boolean getVisualizarEstoque() {
        return visualizarEstoque;
    }

    /**
     * Accepts null, after which getVisualizarEstoque returns null.
     */
    public void setVisualizarEstoque(Boolean visualizarEstoque) {
        this.visualizarEstoque = visualizarEstoque;
    }

    public Boolean getVisualizarProdutoSemSaldo() {
        return visualizarProdutoSemSaldo;
    }

    public void setVisualizarProdutoSemSaldo(Boolean visualizarProdutoSemSaldo) {
        this.visualizarProdutoSemSaldo = visualizarProdutoSemSaldo;
    }

    public Boolean getValidaEstoque() {
        return validaEstoque;
    }

    public void setValidaEstoque(Boolean validaEstoque) {
        this.validaEstoque = validaEstoque;
    }

}
