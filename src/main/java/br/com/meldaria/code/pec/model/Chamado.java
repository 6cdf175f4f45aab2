/*
 * Maps one ticket row from a JDBC ResultSet into a bean and turns the STATUS code into a
 * StatusChamadoEnum through getStatusBySigla. Apart from that, every property is a plain value
 * that the setters can overwrite.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.enums.StatusChamadoEnum;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class Chamado {

	private BigDecimal codigo;
	
	private BigDecimal codUsu;

	private BigDecimal codParc;
	
	private BigDecimal codContato;
	
	private String situacao;
	
	private String solucao;
	
	private Timestamp dtAtualizacao;
	
	/**
	 * The getDtChamado and setDtChamado accessors read and write this field.
	 */
	private Timestamp dhChammado;
	
	private StatusChamadoEnum status;
	
	private BigDecimal categoria;

	public Chamado() {
		
	}
	
	/**
	 * The column-to-property mapping is not one-to-one by name: CODPGT feeds codigo, CODCTT
	 * codContato, DTALTER dtAtualizacao, DHCHAMADO dhChammado and CODFAQ categoria. SQL NULLs come
	 * back as null from getBigDecimal, getString and getTimestamp.
	 */
	public Chamado(ResultSet perguntaRs) throws SQLException {
		setCodigo(perguntaRs.getBigDecimal("CODPGT"));
		setCodUsu(perguntaRs.getBigDecimal("CODUSU"));
		setCodParc(perguntaRs.getBigDecimal("CODPARC"));
		setCodContato(perguntaRs.getBigDecimal("CODCTT"));
		setSituacao(perguntaRs.getString("SITUACAO"));
		setSolucao(perguntaRs.getString("SOLUCAO"));
		setDtAtualizacao(perguntaRs.getTimestamp("DTALTER"));
		setDtChamado(perguntaRs.getTimestamp("DHCHAMADO"));
		setStatus(StatusChamadoEnum.getStatusBySigla(perguntaRs.getString("STATUS")));
		setCategoria(perguntaRs.getBigDecimal("CODFAQ"));
	}

	public BigDecimal getCodigo() {
		return codigo;
	}

	public void setCodigo(BigDecimal codigo) {
		this.codigo = codigo;
	}

	public BigDecimal getCodParc() {
		return codParc;
	}

	public void setCodParc(BigDecimal codParc) {
		this.codParc = codParc;
	}

	public BigDecimal getCodContato() {
		return codContato;
	}

	public void setCodContato(BigDecimal codContato) {
		this.codContato = codContato;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String pergunta) {
		this.situacao = pergunta;
	}

	public String getSolucao() {
		return solucao;
	}

	public void setSolucao(String resposta) {
		this.solucao = resposta;
	}

	public Timestamp getDtAtualizacao() {
		return dtAtualizacao;
	}

	public void setDtAtualizacao(Timestamp dtAtualizacao) {
		this.dtAtualizacao = dtAtualizacao;
	}

	public Timestamp getDtChamado() {
		return dhChammado;
	}

	public void setDtChamado(Timestamp dtCriacao) {
		this.dhChammado = dtCriacao;
	}

	public BigDecimal getCodUsu() {
		return codUsu;
	}

	public void setCodUsu(BigDecimal codUsu) {
		this.codUsu = codUsu;
	}

	public StatusChamadoEnum getStatus() {
		return status;
	}

	public void setStatus(StatusChamadoEnum status) {
		this.status = status;
	}

	public BigDecimal getCategoria() {
		return categoria;
	}

	public void setCategoria(BigDecimal categoria) {
		this.categoria = categoria;
	}
}
