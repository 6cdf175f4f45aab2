/*
 * Empty marker type returned by PecCustomOrderAction.getInterfaceToSearch.
 */
package br.com.meldaria.code.pec.adapter.custom.order.facades;

 
public interface PecCustomOrderInterface {}
