/*
 * Model for one item of a new order: product, quantity, unit price, optional location and
 * controle, and a map of extra field values. The map is created in the main constructor and filled
 * through addFieldValue.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PecItemNovoPedido extends PecModel {
	private BigDecimal codProd;
	private BigDecimal quantidade;
	private BigDecimal valorUnitario;
	private BigDecimal codLocal;
	private String controle;
	private Map<String, Object> campos;

	/**
	 * The nuLocal argument is stored as codLocal.
	 */
	public PecItemNovoPedido(PecContexto<PecItemNovoPedido> ctx, BigDecimal codProd, BigDecimal quantidade, BigDecimal valorUnitario, BigDecimal nuLocal, String controle) {
		super(ctx);
		this.codProd = codProd;
		this.quantidade = quantidade;
		this.valorUnitario = valorUnitario;
		this.codLocal = nuLocal;
		this.controle = controle;
		setCampos(new HashMap<String, Object>());
	}
	
	/**
	 * Delegates to the main constructor, so codLocal and controle are null and the campos map is
	 * still created.
	 */
	public PecItemNovoPedido(PecContexto<PecItemNovoPedido> ctx, BigDecimal codProd, BigDecimal quantidade, BigDecimal valorUnitario) {
		this(ctx, codProd, quantidade, valorUnitario, null, null);
	}
	
	/**
	 * Has no null check, unlike PecItensPedido.addFieldValue, so it throws NullPointerException
	 * after setCampos(null). A repeated campo replaces the earlier value.
	 */
	public void addFieldValue(String campo, Object valor) {
		getCampos().put(campo, valor);
	}
	
	public BigDecimal getCodProd() {
		return codProd;
	}
	
	public BigDecimal getQuantidade() {
		return quantidade;
	}
	
	public BigDecimal getValorUnitario() {
		return valorUnitario;
	}
	
	public BigDecimal getCodLocal() {
		return codLocal;
	}
	
	public String getControle() {
		return controle;
	}

	public Map<String, Object> getCampos() {
		return campos;
	}

	public void setCampos(Map<String, Object> campos) {
		this.campos = campos;
	}


}
