/*
 * Pairs a field name with the value recorded for it, the form in which PecModel.setFieldValue
 * keeps values until the build step looks up their metadata.
 */
package br.com.meldaria.code.pec.extensions;

public class PecCampoDinamicoValor {

	private PecContexto ctx;
	private String nomeCampo;
	private Object valor;

	public PecCampoDinamicoValor(PecContexto ctx, String nomeCampo, Object valor) {
		super();
		this.ctx = ctx;
		this.nomeCampo = nomeCampo;
		this.valor = valor;
	}

	public String getNomeCampo() {
		return nomeCampo;
	}

	public Object getValor() {
		return valor;
	}

	public void setValor(Object valor) {
		this.valor = valor;
	}
}
