/*
 * Empty interface returned by PecCustomNewOrderAction.getInterfaceToSearch; declares no methods.
 */
package br.com.meldaria.code.pec.adapter.custom.neworder.facades;

public interface PecCustomNewOrderInterface {

}
