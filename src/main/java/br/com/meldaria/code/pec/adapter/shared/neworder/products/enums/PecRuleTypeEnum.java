/*
 * Rule kinds as constants, from PEC and price through TOP.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.products.enums;

public enum PecRuleTypeEnum {
    PEC,
    PRICE,
    STOCK,
    RESTRICTION,
    FAVORITE_FILTER,
    COMPANY,
    NATURE,
    CR,
    TOP
}
