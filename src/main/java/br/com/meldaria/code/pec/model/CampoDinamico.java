/*
 * Describes one configurable screen field: name, label, type, mask code, flags for filter, sort,
 * key and display, an optional option list and a current value. asJsonObject renders the display
 * part as a Gson JsonObject. Each constructor fills a different subset of the fields, and the rest
 * keep their Java defaults. Whenever the option list is non-empty, getTipoCampo reports
 * "opcionado", so the options decide the type that callers see.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.extensions.PecCampoDinamico;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampoDinamico {
	
	/**
	 * This static map is shared and mutable, and the static initializer fills it when the class
	 * loads; asJsonObject writes the raw mascara code and does not look it up here.
	 */
	public final static Map<String, String> mascarasMap = new HashMap<String, String>();
	
	private BigDecimal nuCampo;
	
	private OrigemConfigEnum origem;
	
	private BigDecimal ordem;
	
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
	
	private Boolean buscaPersonalizada;
	
	private String busca;
	
	private boolean exibir;
	
	public CampoDinamico() {
		
	}
	
	static {
		mascarasMap.put("C", "currency");
		mascarasMap.put("F", "cpfCnpj");
		mascarasMap.put("P", "phone");
		mascarasMap.put("D", "date");
		mascarasMap.put("H", "dateTime");
	}
	
	/**
	 * Copies the definition only; origem, ordem, descricaoCampo, busca and buscaPersonalizada stay
	 * null, exibir stays false and opcoes stays empty.
	 */
	public CampoDinamico(PecCampoDinamico pecCampoDinamico) {

		nuCampo = pecCampoDinamico.getNuCampo();
		nomeCampo = pecCampoDinamico.getNomeCampo();
		tipoCampo = pecCampoDinamico.getTipoCampo();
		isPK = pecCampoDinamico.isPK();
		filtro = pecCampoDinamico.isFiltro();
		ordenacao = pecCampoDinamico.isOrdenacao();
		mascara = pecCampoDinamico.getMascara();
		mobile = pecCampoDinamico.getMobile();

	}

        
        /**
         * setTipoCampo runs before setOpcoes, so it sees the still-empty initial list and stores
         * the given type unchanged; getTipoCampo still answers "opcionado" if the options passed
         * are non-empty.
         */
        public CampoDinamico(BigDecimal nuCampo, OrigemConfigEnum origem, String nomeCampo, String descricao, String tipoCampo, List<KeyValueObject> opcoes) {
		setNuCampo(nuCampo);
                setOrigem(origem);
		setNomeCampo(nomeCampo);
		setTipoCampo(tipoCampo);
                setOpcoes(opcoes);
                setDescricaoCampo(descricao);
                setBuscaPersonalizada(false);
                setExibir(true);
	}
        
    /**
     * If exibir is null, unboxing it for setExibir throws NullPointerException.
     */
    public CampoDinamico(BigDecimal nuCampo, OrigemConfigEnum origem, String nomeCampo, String descricao, String tipoCampo, List<KeyValueObject> opcoes, Boolean exibir) {
		setNuCampo(nuCampo);
                setOrigem(origem);
		setNomeCampo(nomeCampo);
		setTipoCampo(tipoCampo);
                setOpcoes(opcoes);
                setDescricaoCampo(descricao);
                setBuscaPersonalizada(false);
                setExibir(exibir);
	}
    
    public CampoDinamico(BigDecimal nuCampo, OrigemConfigEnum origem, String nomeCampo, String descricao, String tipoCampo, List<KeyValueObject> opcoes, Boolean buscaPersonalizada, String busca) {
		setNuCampo(nuCampo);
        setOrigem(origem);
		setNomeCampo(nomeCampo);
		setTipoCampo(tipoCampo);
        setOpcoes(opcoes);
        setDescricaoCampo(descricao);
        setBuscaPersonalizada(buscaPersonalizada);
        setBusca(busca);
        setExibir(true);
	}
    
	/**
	 * Reads only NUCAMPO and ORIGEM, turning the key into an enum through getOrigemByChave; exibir
	 * stays false and opcoes stays empty.
	 */
	public CampoDinamico(ResultSet rs) throws SQLException {
		setNuCampo(rs.getBigDecimal("NUCAMPO"));
        setOrigem(OrigemConfigEnum.getOrigemByChave(rs.getString("ORIGEM")));
	}

	public BigDecimal getNuCampo() {
		return nuCampo;
	}

	public void setNuCampo(BigDecimal nuCampo) {
		this.nuCampo = nuCampo;
	}

	public OrigemConfigEnum getOrigem() {
		return origem;
	}

	public void setOrigem(OrigemConfigEnum origem) {
		this.origem = origem;
	}

	public String getNomeCampo() {
		return nomeCampo;
	}

	public void setNomeCampo(String nomeCampo) {
		this.nomeCampo = nomeCampo;
	}

	public String getDescricaoCampo() {
		return descricaoCampo;
	}

	public void setDescricaoCampo(String descricaoCampo) {
		this.descricaoCampo = descricaoCampo;
	}

	/**
	 * Derived on each call. If opcoes holds two entries, it returns "opcionado" whatever was
	 * stored; if opcoes is null or empty, it returns the stored tipoCampo.
	 */
	public String getTipoCampo() {
		return opcoes != null && opcoes.size() > 0 ? "opcionado" : tipoCampo ;
	}

	/**
	 * If options are already present, it stores "opcionado" instead of the argument, and that
	 * value is still returned after the options are cleared.
	 */
	public void setTipoCampo(String tipoCampo) {
		this.tipoCampo = opcoes != null && opcoes.size() > 0 ? "opcionado" : tipoCampo ;
	}
	
	public boolean isPK() {
		return isPK;
	}
	
	public void setPK(boolean isPK) {
		this.isPK = isPK;
	}

	public String getMascara() {
		return mascara;
	}

	public void setMascara(String mascara) {
		this.mascara = mascara;
	}
	
	/**
	 * Booleans go out as the strings "true" and "false", and "opcoes" is always written as an
	 * empty array.
	 */
	public JsonObject asJsonObject() {
		JsonObject el = new JsonObject();
		el.addProperty("nomecampo", this.getNomeCampo());
		el.addProperty("descrcampo", this.getDescricaoCampo());
		el.addProperty("tipocampo", this.getTipoCampo());
		el.addProperty("mascara", this.getMascara());
		el.addProperty("temFiltro", this.isFiltro() ? "true" : "false");
		el.addProperty("temOrdenacao", this.isOrdenacao() ? "true" : "false");
		el.addProperty("isPK", this.isPK() ? "true" : "false");
         JsonArray opcArr = new JsonArray();
         el.add("opcoes", opcArr);
		return el;
	}
        
        /**
         * Although it is declared after the constructors, this field initializer runs before any
         * constructor body, so every instance starts with an empty list.
         */
        private List<KeyValueObject> opcoes = new ArrayList();

     public List<KeyValueObject> getOpcoes() {
         return opcoes;
     }
     public void setOpcoes(List<KeyValueObject> opcoes) {
         this.opcoes = opcoes;
     }

	public boolean isFiltro() {
		return filtro;
	}

	public void setFiltro(boolean filtro) {
		this.filtro = filtro;
	}

	public boolean isOrdenacao() {
		return ordenacao;
	}

	public void setOrdenacao(boolean ordenacao) {
		this.ordenacao = ordenacao;
	}

	public Object getValor() {
		return valor;
	}

	public void setValor(Object valor) {
		this.valor = valor;
	}

	public BigDecimal getOrdem() {
		return ordem;
	}

	public void setOrdem(BigDecimal ordem) {
		this.ordem = ordem;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLayoutWeb() {
		return layoutWeb;
	}

	public void setLayoutWeb(String layoutWeb) {
		this.layoutWeb = layoutWeb;
	}

	public Boolean getBuscaPersonalizada() {
		return buscaPersonalizada;
	}

	public void setBuscaPersonalizada(Boolean buscaPersonalizada) {
		this.buscaPersonalizada = buscaPersonalizada;
	}

	public String getBusca() {
		return busca;
	}

	public void setBusca(String busca) {
		this.busca = busca;
	}

	public boolean isExibir() {
		return exibir;
	}

	public void setExibir(boolean exibir) {
		this.exibir = exibir;
	}
	
	
	
}
