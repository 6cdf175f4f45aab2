/*
 * Carries an overdue-title flag and its message, both fixed at construction and exposed only
 * through getters.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;

public class PecTituloAtraso extends PecModel {

	private Boolean tituloAtraso;
	private String mensagem;

	public PecTituloAtraso(PecContexto<PecTituloAtraso> ctx, Boolean tituloAtraso, String mensagem) {
		super(ctx);
		this.tituloAtraso = tituloAtraso;
		this.mensagem = mensagem;
	}

	public Boolean getTituloAtraso() {
		return tituloAtraso;
	}

	public String getMensagem() {
		return mensagem;
	}
}
