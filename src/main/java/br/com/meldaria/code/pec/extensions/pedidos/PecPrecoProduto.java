/*
 * Price result from calculaPrecoProduto: product code and value. An optional discount percentage
 * can be set afterwards.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;

import java.math.BigDecimal;

public class PecPrecoProduto extends PecModel {

	private BigDecimal codProd;
	private BigDecimal valor;
	/**
	 * Not set by the constructor, so it stays null unless setPercentualDesconto is called.
	 */
	private BigDecimal percentualDesconto;
	
	
	public PecPrecoProduto(PecContexto ctx, BigDecimal codProd, BigDecimal valor) {
		super(ctx);
		this.codProd = codProd;
		this.valor = valor;
	}

	public BigDecimal getCodProd() {
		return codProd;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public BigDecimal getPercentualDesconto() {
		return percentualDesconto;
	}

	public void setPercentualDesconto(BigDecimal percentualDesconto) {
		this.percentualDesconto = percentualDesconto;
	}
}
