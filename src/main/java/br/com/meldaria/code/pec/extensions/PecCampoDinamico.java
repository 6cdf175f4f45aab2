/*
 * Holds the metadata of one dynamic field, copied from a CampoDinamico and its origin, plus a
 * mutable value slot. build turns a field list into a map keyed by field name, the shape PecModel
 * looks up when it matches recorded values to field numbers, web layouts and mobile settings.
 */
package br.com.meldaria.code.pec.extensions;

import br.com.meldaria.code.pec.model.CampoDinamico;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PecCampoDinamico {

	private String nomeTab;
	private String nomeInstancia;
	private BigDecimal nuCampo;
	private String nomeCampo;
	private String descricaoCampo;
	private String tipoCampo;
	private boolean isPK;
	private boolean filtro;
	private boolean ordenacao;
	private String mascara;
	private Object valor;
	private String mobile;
	private String layoutWeb;
	
	/**
	 * campo.getOrigem() must be non-null, since table and instance names are read from it; build
	 * checks that before calling.
	 */
	public PecCampoDinamico(CampoDinamico campo) {
		this.nuCampo = campo.getNuCampo();
		this.nomeTab = campo.getOrigem().getNomeTabela();
		this.nomeInstancia = campo.getOrigem().getInstancia();
		this.nomeCampo = campo.getNomeCampo();
		this.tipoCampo = campo.getTipoCampo();
		this.isPK = campo.isPK();
		this.filtro = campo.isFiltro();
		this.ordenacao = campo.isOrdenacao();
		this.mascara = campo.getMascara();
		this.mobile = campo.getMobile();
		this.layoutWeb = campo.getLayoutWeb();
	}

	/**
	 * The TreeMap keeps entries sorted by field name. Fields with no origin are skipped, and when
	 * two fields share a name the later one replaces the earlier; an empty list gives an empty
	 * map.
	 */
	public static Map<String, PecCampoDinamico> build(List<CampoDinamico> campos) {
		Map<String, PecCampoDinamico> pecCampos = new TreeMap<>();
		for (CampoDinamico campoDinamico : campos) {
			if(campoDinamico.getOrigem() != null) {
				pecCampos.put(campoDinamico.getNomeCampo(), new PecCampoDinamico(campoDinamico));
			}
		}
		return pecCampos;
	}

	public Object getValor() {
		return valor;
	}

	public void setValor(Object valor) {
		this.valor = valor;
	}

	public String getNomeTab() {
		return nomeTab;
	}

	public String getNomeInstancia() {
		return nomeInstancia;
	}

	public BigDecimal getNuCampo() {
		return nuCampo;
	}

	public String getNomeCampo() {
		return nomeCampo;
	}

	public String getDescricaoCampo() {
		return descricaoCampo;
	}

	public String getTipoCampo() {
		return tipoCampo;
	}

	public boolean isPK() {
		return isPK;
	}

	public boolean isFiltro() {
		return filtro;
	}

	public boolean isOrdenacao() {
		return ordenacao;
	}

	public String getMascara() {
		return mascara;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Both typed setters write the same valor field as setValor; they only narrow the accepted
	 * type.
	 */
	public void setValorAsBigDecimal(BigDecimal valor) {
		this.valor = valor;
	}

	public void setValorAsString(String valor) {
		this.valor = valor;
	}

	public String getLayoutWeb() {
		return layoutWeb;
	}

	public void setLayoutWeb(String layoutWeb) {
		this.layoutWeb = layoutWeb;
	}

}
