/*
 * Maps a one-letter code to a rate type, either discount or interest.
 */
package br.com.meldaria.code.pec.enums;

/**
 * Tipo da taxa: desconto ou juro.
 */
public enum TipoTaxaEnum {

	DESCONTO("E"),
	JURO("U");
	
	String sigla;
	
	private TipoTaxaEnum(String sigla) {
		this.sigla = sigla;
	}
	
	/**
	 * Only "E" gives DESCONTO; any other code, null included, falls back to JURO.
	 */
	public static TipoTaxaEnum getTipoBySigla(String sigla) {
		if (DESCONTO.getSigla().equals(sigla)) return DESCONTO;
		return JURO;
	}
	
	public String getSigla() {
		return sigla;
	}
}
