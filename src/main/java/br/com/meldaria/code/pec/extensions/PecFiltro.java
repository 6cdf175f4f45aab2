/*
 * Adds nothing to Filtro; it only gives the extensions their own filter type.
 */
package br.com.meldaria.code.pec.extensions;

import br.com.meldaria.code.pec.model.Filtro;

public class PecFiltro extends Filtro {

}
