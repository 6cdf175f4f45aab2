/*
 * Empty marker interface that PecCustomNewFinancialAction returns from getInterfaceToSearch.
 */
package br.com.meldaria.code.pec.adapter.custom.financial.facades;

@SuppressWarnings("unused")
public interface PecCustomNewFinancialInterface {
}
