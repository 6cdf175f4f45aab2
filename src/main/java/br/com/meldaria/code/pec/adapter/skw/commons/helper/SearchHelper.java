/*
 * Holds only a private SkwOriginEnum origin field, with no methods.
 */
package br.com.meldaria.code.pec.adapter.skw.commons.helper;

import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;

public class SearchHelper {

	private SkwOriginEnum origin;

}
