/*
 * Holds the answer to whether generation is allowed for a given key. The key and the flag are
 * fixed at construction and only read back.
 */
package br.com.meldaria.code.pec.extensions.financeiro;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;

import java.math.BigDecimal;

public class PecPermiteGerar extends PecModel {

	private BigDecimal pk;
	private Boolean permite;

	public PecPermiteGerar(PecContexto<PecPermiteGerar> ctx, BigDecimal pk, Boolean permite) {
		super(ctx);
		this.pk = pk;
		this.permite = permite;
	}

	public BigDecimal getPk() {
		return pk;
	}

	public Boolean getPermite() {
		return permite;
	}
}
