/*
 * Holds one step of a service order status sequence built from a DynamicVO record. The step gets
 * its order and title, and its rule text has every ${NUMOS} placeholder rewritten to
 * PORTALCLIENTE.NUMOS. The isAtual flag is not read from the record and stays null until set.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.jape.vo.DynamicVO;

import java.io.UnsupportedEncodingException;

public class StatusOrdemServico {
	
	private Integer ordem;
	private String titulo;
	private String regra;
	private Boolean isAtual;
	
	public StatusOrdemServico() {
		//Default construtor
	}
	
	public StatusOrdemServico(DynamicVO statusVo) throws UnsupportedEncodingException {
		// A null ORDEM becomes 0, and intValue drops any fraction of the decimal.
		this.setOrdem(statusVo.asBigDecimalOrZero("ORDEM").intValue());
		this.setTitulo(statusVo.asString("TITULO"));
		String regra = new String(statusVo.asClob("REGRA"));
		// Every literal occurrence is replaced, not only the first.
		this.setRegra(regra.replace("${NUMOS}", "PORTALCLIENTE.NUMOS"));
	}

	public String getRegra() {
		return regra;
	}

	public void setRegra(String regra) {
		this.regra = regra;
	}
	
	public Integer getOrdem() {
		return ordem;
	}
	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public Boolean getIsAtual() {
		return isAtual;
	}
	public void setIsAtual(Boolean isAtual) {
		this.isAtual = isAtual;
	}
	
}
