package br.com.meldaria.code.pec.adapter.custom.serviceorder.facades;

/**
 * Interface para o adaptador customizado
 */
public interface PecCustomNewServiceOrderInterface {

}
