/*
 * Declares an empty helper class with no fields or methods.
 */
package br.com.meldaria.code.pec.helper;

public class BuscaPersonalizada {

}
