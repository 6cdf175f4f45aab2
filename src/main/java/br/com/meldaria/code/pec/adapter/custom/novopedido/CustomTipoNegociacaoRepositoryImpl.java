/*
 * Declares a class with no fields, methods or supertype beyond Object.
 */
package br.com.meldaria.code.pec.adapter.custom.novopedido;

public class CustomTipoNegociacaoRepositoryImpl {
}
