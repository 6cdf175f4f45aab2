/*
 * Empty marker interface returned by the screen-builder action's getInterfaceToSearch.
 */
package br.com.meldaria.code.pec.adapter.custom.screenbuilder.facades;

public interface PecCustomScreenBuilderInterface {
  
}
