/*
 * Plain enum of three form origins, with no attached data.
 */
package br.com.meldaria.code.pec.enums;

public enum OrigemFormularioEnum {
    NOVO_PEDIDO, ORCAMENTO, ORDEM_SERVICO;
}
