/*
 * Holds the string keys that identify each data origin, grouped by service orders, orders and
 * budgets. SkwOriginEnum puts these keys into the OrigemDetail objects it builds, so changing a
 * value changes the key of that detail.
 */
package br.com.meldaria.code.pec.adapter.skw.commons.model;

public interface KeyOrigins {

    // O.S
    String SERVICE_ORDER = "LISTAOS";
    String SERVICE_ORDER_DETAIL = "DETALHEOS";
    String SERVICE_ORDER_ITEMS = "LISTAITEMOS";
    String SERVICE_ORDER_SERIES = "LISTASERIES";
    String SERVICE_ORDER_PRODUCTS = "LISTAPRODCONT";
    String FINANCIAL = "LISTAFINANCEIRO";
    String BUILDER_SCREEN = "LISTATELAS";

    // Pedidos
    String ORDER = "LISTAPEDIDO";
    String ORDER_DETAILS = "DETALHEPED";
    String ORDER_ITEMS = "DETALHEPEDPROD";

    // Orcamento
    String BUDGET = "LISTAORCAMENTO";
    String BUDGET_DETAILS = "DETALHEORC";
    String BUDGET_ITEMS = "DETALHEORCITEM";
    String NEW_ORDER_PRODUCTS = "LISTAPROD";
}
