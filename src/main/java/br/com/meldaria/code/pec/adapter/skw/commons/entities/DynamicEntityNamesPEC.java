/*
 * Extends DynamicEntityNames without adding members of its own.
 */
package br.com.meldaria.code.pec.adapter.skw.commons.entities;

import br.com.meldaria.modelcore.util.DynamicEntityNames;

public interface DynamicEntityNamesPEC extends DynamicEntityNames {

}
