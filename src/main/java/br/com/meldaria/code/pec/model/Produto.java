/*
 * Holds one product row for the portal. The ResultSet constructor copies named columns into the
 * fields, turns the ISFAVORITO flag into a Boolean and asks ProdutoHelper for the alternative
 * image list, keyed by the product code it has just read. Quantity, total value and permite are
 * never read from the row, so they stay null until their setters are called. Every other member is
 * a plain getter or setter over the same fields.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.helper.ProdutoHelper;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.List;

public class Produto {
	
	private BigDecimal codProd;
	private BigDecimal codLocal;
	private String controle;
	private String descricao;
	private String descricaoComplementar;
	private String marca;
	private String unidade;
	private BigDecimal codCategoria;
	private String descricaoCategoria;
	private BigDecimal valor;
	/**
	 * Never null after the ResultSet constructor; null after the default constructor until set.
	 */
	private Boolean isFavorito;
	private BigDecimal quantidade;
	/**
	 * Left null by both constructors; only setValorTotal fills it, and nothing here derives it
	 * from valor and quantidade.
	 */
	private BigDecimal valorTotal;
	private BigDecimal estoque;
	/**
	 * Left null by both constructors; only setPermite fills it.
	 */
	private Boolean permite;
	private String caracteristicas;
	/**
	 * Filled by the ResultSet constructor from ProdutoHelper; null when the default constructor is
	 * used and no setter is called.
	 */
	private List<KeyValueObject> imagensAlternativas;


	/**
	 * Leaves every field null, including isFavorito and the image list.
	 */
	public Produto() {
		// Default construtor
	}

	/**
	 * Reads the current row of rs, so the caller must already have moved the cursor onto a row. A
	 * column missing from the query makes the ResultSet call throw. Any failure of the image
	 * lookup also propagates as Exception, and no object is returned.
	 */
	public Produto(ResultSet rs) throws Exception {
		setCodProd(rs.getBigDecimal("CODPROD"));
		setDescricao(rs.getString("DESCRPROD"));
		setControle(rs.getString("CONTROLE"));
		setCodLocal(rs.getBigDecimal("CODLOCAL"));
		setMarca(rs.getString("MARCA"));
		setDescricaoComplementar(rs.getString("COMPLDESC"));
		setUnidade(rs.getString("CODVOL"));
		setCodCategoria(rs.getBigDecimal("CODGRUPOPROD"));
		setDescricaoCategoria(rs.getString("DESCRGRUPOPROD"));
		setValor(rs.getBigDecimal("VLRVENDA"));
		// Only the exact string S gives true; null, lowercase s or any other value gives false.
		setIsFavorito("S".equals(rs.getString("ISFAVORITO")));
		setEstoque(rs.getBigDecimal("ESTOQUE"));
		// Runs after setCodProd because the lookup is keyed by codProd; a null CODPROD is passed
		// on to the helper unchanged.
		this.imagensAlternativas = ProdutoHelper.listaImagemAlternativa(codProd);
		setCaracteristicas(rs.getString("CARACTERISTICAS"));
	}

	public BigDecimal getCodProd() {
		return codProd;
	}

	public void setCodProd(BigDecimal codProd) {
		this.codProd = codProd;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricaoComplementar() {
		return descricaoComplementar;
	}

	public void setDescricaoComplementar(String descricaoComplementar) {
		this.descricaoComplementar = descricaoComplementar;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public BigDecimal getCodCategoria() {
		return codCategoria;
	}

	public void setCodCategoria(BigDecimal codCategoria) {
		this.codCategoria = codCategoria;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public Boolean getIsFavorito() {
		return isFavorito;
	}

	public void setIsFavorito(Boolean isFavorito) {
		this.isFavorito = isFavorito;
	}

	public String getMarca() {
		return marca;
	}

	public void setMarca(String marca) {
		this.marca = marca;
	}

	public String getControle() {
		return controle;
	}

	public void setControle(String controle) {
		this.controle = controle;
	}

	public BigDecimal getCodLocal() {
		return codLocal;
	}

	public void setCodLocal(BigDecimal codLocal) {
		this.codLocal = codLocal;
	}

	public String getDescricaoCategoria() {
		return descricaoCategoria;
	}

	public void setDescricaoCategoria(String descricaoCategoria) {
		this.descricaoCategoria = descricaoCategoria;
	}

	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public BigDecimal getEstoque() {
		return estoque;
	}

	public void setEstoque(BigDecimal estoque) {
		this.estoque = estoque;
	}

	public Boolean getPermite() {
		return permite;
	}

	public void setPermite(Boolean permite) {
		this.permite = permite;
	}

	public List<KeyValueObject> getImagensAlternativas() {
		return imagensAlternativas;
	}

	public void setImagensAlternativas(List<KeyValueObject> imagensAlternativas) {
		this.imagensAlternativas = imagensAlternativas;
	}

	public String getCaracteristicas() {
		return caracteristicas;
	}

	public void setCaracteristicas(String caracteristicas) {
		this.caracteristicas = caracteristicas;
	}
}
