/*
 * Bundles what a screen needs: the dynamic field definitions, a placeholder text, a detail map of
 * untyped values, the advanced filters and, optionally, the form fields. The lists and the map are
 * kept as the references the caller passes, so later changes to them show through the getters.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.formulario.CamposFormulario;

import java.util.List;
import java.util.Map;

public class ConfiguracaoTela {
	
	private String placeholder;
	
	private Map<String, Object> detalhes;
	
	private List<CampoDinamico> campos;
	
	private List<FiltroAvancado> filtros;
        
        private List<CamposFormulario> formulario;
	
	/**
	 * Leaves formulario null; use the five-argument constructor or setFormulario when the screen
	 * has a form.
	 */
	public ConfiguracaoTela(List<CampoDinamico> campos, String placeholder, Map<String, Object> detalhes, List<FiltroAvancado> filtros) {
		this.placeholder = placeholder;
		this.detalhes = detalhes;
		this.campos = campos;
                setFiltros(filtros);
	}
    
        public ConfiguracaoTela(List<CampoDinamico> campos, String placeholder, Map<String, Object> detalhes, List<FiltroAvancado> filtros, List<CamposFormulario> formulario) {
		this.placeholder = placeholder;
		this.detalhes = detalhes;
		this.campos = campos;
                setFiltros(filtros);
                setFormulario(formulario);
	}

	public List<CampoDinamico> getCampos() {
		return campos;
	}

	public void setCampos(List<CampoDinamico> campos) {
		this.campos = campos;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public Map<String, Object> getDetalhes() {
		return detalhes;
	}

	public void setDetalhes(Map<String, Object> detalhes) {
		this.detalhes = detalhes;
	}

	public List<FiltroAvancado> getFiltros() {
		return filtros;
	}

	public void setFiltros(List<FiltroAvancado> filtros) {
            this.filtros = filtros;
	}

    public List<CamposFormulario> getFormulario() {
        return formulario;
    }

    public void setFormulario(List<CamposFormulario> formulario) {
        this.formulario = formulario;
    }
    

}
