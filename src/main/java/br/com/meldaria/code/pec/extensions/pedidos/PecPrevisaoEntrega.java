/*
 * Carries the delivery forecast timestamp that previsaoEntrega implementations return.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;

import java.sql.Timestamp;

public class PecPrevisaoEntrega extends PecModel{
	
	private Timestamp dtPrevisao;
	

	public PecPrevisaoEntrega(PecContexto<PecPrevisaoEntrega> ctx, Timestamp dtPrevisao) {
		super(ctx);
		this.dtPrevisao = dtPrevisao;
	}

	@Override
	public Object buildAsObject() {
		return dtPrevisao;
	}

	public Timestamp getDtPrevisao() {
		return dtPrevisao;
	}
	
}
