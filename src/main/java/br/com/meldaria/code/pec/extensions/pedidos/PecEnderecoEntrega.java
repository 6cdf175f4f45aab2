package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;

import java.math.BigDecimal;

/**
 * Delivery address returned by a custom new-order module: the delivery address code and its city.
 * Either may be null.
 */
public class PecEnderecoEntrega extends PecModel {

	private BigDecimal codEnderecoEntrega;
	private BigDecimal codCidade;

	/**
	 * The context is typed to this class, so the extension returning it must build its context for
	 * PecEnderecoEntrega responses.
	 */
	public PecEnderecoEntrega(PecContexto<PecEnderecoEntrega> ctx, BigDecimal codEnderecoEntrega, BigDecimal codCidade) {
		super(ctx);
		this.codEnderecoEntrega = codEnderecoEntrega;
		this.codCidade = codCidade;
	}

	public BigDecimal getCodEnderecoEntrega() {
		return codEnderecoEntrega;
	}

	public BigDecimal getCodCidade() {
		return codCidade;
	}
}
