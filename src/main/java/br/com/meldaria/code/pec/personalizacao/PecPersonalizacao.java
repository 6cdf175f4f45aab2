/*
 * Holds the state shared by the personalizacao classes: the caller's user, partner and contact
 * codes, the entity facade, and the module resolved from a TelaConfiguracao. Subclasses set
 * defaultResponse around each extension call. Callers read it through defaultResponse() to decide
 * whether to run their own processing.
 */
package br.com.meldaria.code.pec.personalizacao;

import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.code.pec.telas.TelaConfiguracao;
import br.com.meldaria.jape.EntityFacade;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;

public abstract class PecPersonalizacao {

	protected ModuloJava moduloJava;
	/**
	 * Starts true, meaning fall back to default processing until an extension reports otherwise.
	 */
	protected Boolean defaultResponse = true;
	protected Boolean existePersonalizacao;
	protected BigDecimal codUsuario;
	protected BigDecimal codParceiro;
	protected BigDecimal codContato;
	protected EntityFacade dwfFacade;
	
	protected TelaConfiguracao configuracao;
	
	
	public PecPersonalizacao(TelaConfiguracao configuracao, BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato, EntityFacade dwfFacade) {
		this.codUsuario = codUsuario;
		this.codParceiro = codParceiro;
		this.codContato = codContato;
		this.moduloJava = configuracao.getModulo();
		// Computed once here from the module's class name and code; it is not recomputed if
		// moduloJava changes later.
		this.existePersonalizacao = (moduloJava != null && !StringUtils.isEmpty(moduloJava.getClassName()) && (moduloJava.getCodModulo() != null));
		this.dwfFacade = dwfFacade;
		this.configuracao = configuracao;
	}

	public ModuloJava getModuloJava() { return moduloJava; }
	
	public Boolean existePersonalizacao() {
		return existePersonalizacao;
	}
	
	public Boolean defaultResponse() {
		return defaultResponse;
	}
}
