/*
 * Holds one step of an order status sequence built from a DynamicVO record. The record supplies
 * the order, the title and the EPDFIXO text. It also supplies a rule whose ${NUNOTA} placeholder
 * is rewritten to CABPORTALCLIENTE.NUNOTA. The date rule, date and current-step flag are not read
 * from the record and stay null until their setters are called.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.jape.vo.DynamicVO;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;

public class StatusPedido {
	private Integer ordem;
	private String titulo;
	private String regra;
	/**
	 * Not filled by either constructor; only setRegraData sets it, and no placeholder replacement
	 * is applied to it here.
	 */
	private String regraData;
	private Timestamp data;
	private Boolean isAtual;
	private String statusFixo;
	
	public StatusPedido() {
		//Default construtor
	}
	 
	public StatusPedido(DynamicVO statusVo) throws UnsupportedEncodingException {
		// A null ORDEM becomes 0 through asBigDecimalOrZero, and intValue truncates any fraction,
		// so 2.5 gives 2.
		this.setOrdem(statusVo.asBigDecimalOrZero("ORDEM").intValue());
		this.setTitulo(statusVo.asString("TITULO"));
		String regra = new String(statusVo.asClob("REGRA"));
        // String.replace substitutes every literal match, so each ${NUNOTA} in the rule is
        // rewritten.
        this.setRegra(regra.replace("${NUNOTA}", "CABPORTALCLIENTE.NUNOTA"));
        // Stored as read, with no trimming and no null default.
        this.setStatusFixo(statusVo.asString("EPDFIXO"));
	}
	
	public String getRegra() {
		return regra;
	}

	public void setRegra(String regra) {
		this.regra = regra;
	}
	
	public String getRegraData() {
		return regraData;
	}

	public void setRegraData(String regraData) {
		this.regraData = regraData;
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

	public String getStatusFixo() {
		return statusFixo;
	}

	public void setStatusFixo(String statusFixo) {
		this.statusFixo = statusFixo;
	}
}
