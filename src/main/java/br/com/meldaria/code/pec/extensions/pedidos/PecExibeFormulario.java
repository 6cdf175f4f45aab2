/*
 * Carries the flag, as returned by exibeFormulario implementations, that says whether a form is
 * shown. It may be null.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;

public class PecExibeFormulario extends PecModel{
	private Boolean exibe;

	public PecExibeFormulario(PecContexto<PecExibeFormulario> ctx, Boolean exibe) {
		super(ctx);
		this.exibe = exibe;
	}
	
	public Boolean exibir() {
		return exibe;
	}
}
