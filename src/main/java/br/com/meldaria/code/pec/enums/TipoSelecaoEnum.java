/*
 * Lists the three ways a stage selection can be made, each with a one-letter code and a display
 * label, and resolves a code back to its constant.
 */
package br.com.meldaria.code.pec.enums;

/**
 * Tipo da seleção da etapa.
 *
 */
public enum TipoSelecaoEnum {

	FORMULARIO("F", "Formulário"),
	SERIES("S", "Seleção de séries"),
	ETAPA("E", "Etapa");

	String sigla;
	String descricao;

	private TipoSelecaoEnum(String sigla, String descricao) {
		this.sigla = sigla;
		this.descricao = descricao;
	}

	/**
	 * Compares each constant's code with the argument in turn; an unknown code or null matches
	 * none and yields null.
	 */
	public static TipoSelecaoEnum getTipoBySigla(String sigla) {
		if (FORMULARIO.getSigla().equals(sigla)) return FORMULARIO;
		if (SERIES.getSigla().equals(sigla)) return SERIES;
		if (ETAPA.getSigla().equals(sigla)) return ETAPA;
		return null;
	}

	public String getSigla() {
		return sigla;
	}

	public String getDescricao() {
		return descricao;
	}

}
