/*
 * One selectable option of a service-order field, kept as an untyped key and value.
 */
package br.com.meldaria.code.pec.extensions.os;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;
import br.com.meldaria.code.pec.model.KeyValueObject;

public class PecOpcaoOrdemServico extends PecModel {

	private Object chave;
	private Object valor;

	public PecOpcaoOrdemServico(PecContexto<PecOpcaoOrdemServico> ctx, Object chave, Object valor) {
		super(ctx);
		this.chave = chave;
		this.valor = valor;
	}

	@Override
	public KeyValueObject buildAsKeyValueObject() {
		return new KeyValueObject(this.chave, this.valor);
	}

	public Object getChave() {
		return chave;
	}

	public Object getValor() {
		return valor;
	}
}
