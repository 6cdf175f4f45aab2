/*
 * Plain enum of three product display modes, with no attached data.
 */
package br.com.meldaria.code.pec.enums;

public enum ModoVisualizacaoProdutosEnum {
    TABELA,
    LISTA,
    CARD
}
