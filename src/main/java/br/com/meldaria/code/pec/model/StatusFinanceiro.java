/*
 * Holds one step of a financial status sequence built from a DynamicVO record. The step gets its
 * order and title, and its rule text has the ${NUFIN} placeholder rewritten to
 * PORTALCLIENTE.NUFIN. The date and current-step flag are not read from the record and stay null
 * until set.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.jape.vo.DynamicVO;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;

public class StatusFinanceiro {
	private Integer ordem;
	private String titulo;
	private String regra;
	private Timestamp data;
	private Boolean isAtual;
	
	public StatusFinanceiro() {
		//Default construtor
	}
	 
	public StatusFinanceiro(DynamicVO statusVo) throws UnsupportedEncodingException {
		// A null ORDEM becomes 0 through asBigDecimalOrZero, and intValue drops any fraction, so
		// 3.9 gives 3.
		this.setOrdem(statusVo.asBigDecimalOrZero("ORDEM").intValue());
		this.setTitulo(statusVo.asString("TITULO"));
		String regra = new String(statusVo.asClob("REGRA"));
        // String.replace swaps every literal occurrence, so a rule that uses the placeholder twice
        // gets both replaced.
        this.setRegra(regra.replace("${NUFIN}", "PORTALCLIENTE.NUFIN"));
	}
	
	public String getRegra() {
		return regra;
	}

	public void setRegra(String regra) {
		this.regra = regra;
	}
	

	public Timestamp getData() {
		return data;
	}

	public void setData(Timestamp data) {
		this.data = data;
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
