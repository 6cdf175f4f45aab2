/*
 * Holds a module identifier constant that subclasses and classes in this package can read.
 */
package br.com.meldaria.code.pec.adapter.skw.commons.param;

public class PecParameter {

	protected static final String MODULO = "mge.codepec";
}
