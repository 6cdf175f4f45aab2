package br.com.meldaria.code.pec.application.novopedido.model;

import java.math.BigDecimal;

/**
 * One delivery address of a new order: the address parts, the one-line description shown to the
 * user, the delivery point (CODENT), its contact and credit limit. Plain holder; every field is
 * null until set.
 */
public class EnderecoEntrega {
	private BigDecimal codEnderecoEntrega;
	private String descricaoEnderecoEntrega;

	private BigDecimal codCidade;
	private String nomeCidade;
	private BigDecimal codBairro;
	private String nomeBairro;
	private BigDecimal codEndereco;
	private String nomeEndereco;
	private String numero;
	private String cep;
	private String complemento;
	private BigDecimal codUf;
	private String uf;

	private BigDecimal codEnt;
	private String nomeContato;
	private BigDecimal limiteCredito;

	public BigDecimal getCodEnderecoEntrega() {
		return codEnderecoEntrega;
	}

	public void setCodEnderecoEntrega(BigDecimal codEnderecoEntrega) {
		this.codEnderecoEntrega = codEnderecoEntrega;
	}

	public String getDescricaoEnderecoEntrega() {
		return descricaoEnderecoEntrega;
	}

	public void setDescricaoEnderecoEntrega(String descricaoEnderecoEntrega) {
		this.descricaoEnderecoEntrega = descricaoEnderecoEntrega;
	}

	public BigDecimal getCodCidade() {
		return codCidade;
	}

	public void setCodCidade(BigDecimal codCidade) {
		this.codCidade = codCidade;
	}

	public String getNomeCidade() {
		return nomeCidade;
	}

	public void setNomeCidade(String nomeCidade) {
		this.nomeCidade = nomeCidade;
	}

	public BigDecimal getCodBairro() {
		return codBairro;
	}

	public void setCodBairro(BigDecimal codBairro) {
		this.codBairro = codBairro;
	}

	public String getNomeBairro() {
		return nomeBairro;
	}

	public void setNomeBairro(String nomeBairro) {
		this.nomeBairro = nomeBairro;
	}

	public BigDecimal getCodEndereco() {
		return codEndereco;
	}

	public void setCodEndereco(BigDecimal codEndereco) {
		this.codEndereco = codEndereco;
	}

	public String getNomeEndereco() {
		return nomeEndereco;
	}

	public void setNomeEndereco(String nomeEndereco) {
		this.nomeEndereco = nomeEndereco;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public BigDecimal getCodUf() {
		return codUf;
	}

	public void setCodUf(BigDecimal codUf) {
		this.codUf = codUf;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public BigDecimal getCodEnt() {
		return codEnt;
	}

	public void setCodEnt(BigDecimal codEnt) {
		this.codEnt = codEnt;
	}

	public String getNomeContato() {
		return nomeContato;
	}

	public void setNomeContato(String nomeContato) {
		this.nomeContato = nomeContato;
	}

	public BigDecimal getLimiteCredito() {
		return limiteCredito;
	}

	public void setLimiteCredito(BigDecimal limiteCredito) {
		this.limiteCredito = limiteCredito;
	}

}
