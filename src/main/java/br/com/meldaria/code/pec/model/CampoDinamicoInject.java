/*
 * Pairs a CampoDinamico definition with the CampoDinamicoInjector that supplies its value so the
 * two travel together; the empty constructor leaves both null for setter-based filling.
 */
package br.com.meldaria.code.pec.model;

public class CampoDinamicoInject {
	
	private CampoDinamico campoDinamico;
	
	private CampoDinamicoInjector campoDinamicoInjector;
	
	public CampoDinamicoInject() {
		
	}
	
	public CampoDinamicoInject(CampoDinamico campoDinamico, CampoDinamicoInjector campoDinamicoInjector) {
		setCampoDinamico(campoDinamico);
		setCampoDinamicoInjector(campoDinamicoInjector);
	}

	public CampoDinamico getCampoDinamico() {
		return campoDinamico;
	}

	public void setCampoDinamico(CampoDinamico campoDinamico) {
		this.campoDinamico = campoDinamico;
	}

	public CampoDinamicoInjector getCampoDinamicoInjector() {
		return campoDinamicoInjector;
	}

	public void setCampoDinamicoInjector(CampoDinamicoInjector campoDinamicoInjector) {
		this.campoDinamicoInjector = campoDinamicoInjector;
	}

}
