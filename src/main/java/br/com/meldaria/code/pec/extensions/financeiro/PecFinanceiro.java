/*
 * Represents one financial record keyed by NUFIN as a dynamic-field model. buildPkFields adds the
 * key value to camposValue. buildInjectedFields loads the record once through a DAO for the
 * context's entity, then asks each configured injector for a value. Injected values go to
 * camposValue, or, when isMobile is set, are reshaped into key/value objects and stored in
 * camposValueMobile instead.
 */
package br.com.meldaria.code.pec.extensions.financeiro;

import br.com.meldaria.code.pec.extensions.PecCampoDinamico;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PecFinanceiro extends PecModel {

	/**
	 * This string is used both to look up the field metadata and as the last constructor argument
	 * of the key value.
	 */
	private static final String PK = "NUFIN";

	private BigDecimal nuFin;

	public PecFinanceiro(PecContexto<PecFinanceiro> ctx, BigDecimal nuFin) {
		super(ctx);
		this.nuFin = nuFin;
	}

	@Override
	protected void buildPkFields() {
		// Requires camposMetadata to hold a NUFIN entry, because getNuCampo is called directly on
		// what the lookup returns.
		PecCampoDinamico camNuFin = camposMetadata.get(PK);

		camposValue.add(new CampoDinamicoValor(camNuFin.getNuCampo(), getOrigem(), this.nuFin, PK));
	}

	@Override
	protected void buildInjectedFields() throws Exception {
		Map<String, Object> parametros;

		// Parameters come from the page request when there is one, otherwise from the plain
		// request. A null map is replaced by an empty one, so injectors never receive null
		// parameters.
		parametros = this.ctx.getPageRequest() == null ? this.ctx.getRequest().getParametros()
				: this.ctx.getPageRequest().getParametros();
		parametros = parametros == null ? new HashMap<String, Object>() : parametros;

		if (this.camposDinamicosInjectors != null) {
			CampoDinamicoInject campoDinamicoInjector;
			JapeWrapper financeiroDAO;
			DynamicVO financeiroVO;
			CampoDinamicoValor campoDinamicoValor;

			financeiroDAO = JapeFactory.dao(this.ctx.getEntity());
			// The record is read once before either loop, so every injector works on the same
			// record instead of running one query per field.
			financeiroVO = financeiroDAO.findByPK(this.nuFin);
			if (this.isMobile) {
				for (Iterator<CampoDinamicoInject> campoDinamicoInjectorI = this.camposDinamicosInjectors
						.iterator(); campoDinamicoInjectorI.hasNext();) {

					campoDinamicoInjector = campoDinamicoInjectorI.next();

					campoDinamicoValor = campoDinamicoInjector.getCampoDinamicoInjector().injectValue(this.nuFin,
							financeiroVO, parametros);
					// The alias is passed as both the first and third argument, with the injected
					// value between them and null last.
					camposValueMobile.add(new KeyValueObject(campoDinamicoValor.getApelido(),
							campoDinamicoValor.getValor(), campoDinamicoValor.getApelido(), null));
				}
			} else {
				for (Iterator<CampoDinamicoInject> campoDinamicoInjectorI = this.camposDinamicosInjectors
						.iterator(); campoDinamicoInjectorI.hasNext();) {

					campoDinamicoInjector = campoDinamicoInjectorI.next();

					this.camposValue.add(campoDinamicoInjector.getCampoDinamicoInjector().injectValue(this.nuFin,
							financeiroVO, parametros));
				}
			}
		}
	}

	public BigDecimal getNuFin() {
		return nuFin;
	}
}
