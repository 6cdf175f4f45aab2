/*
 * Series model keyed by the string CODBEM. buildPkFields adds the code as a dynamic field value.
 * buildInjectedFields reads the record for that code once from the context entity and appends one
 * injected value per configured injector.
 */
package br.com.meldaria.code.pec.extensions.os;

import br.com.meldaria.code.pec.extensions.PecCampoDinamico;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import java.util.HashMap;
import java.util.Iterator;

public class PecSerie extends PecModel {

	private static final String PK = "CODBEM";

	private String codBem;

	public PecSerie(PecContexto<PecSerie> ctx, String codBem) {
		super(ctx);
		this.codBem = codBem;
	}

	@Override
	protected void buildPkFields() {
		// Requires camposMetadata to hold a CODBEM entry. The code is stored as a String, not a
		// BigDecimal like the other keys.
		PecCampoDinamico campoNumOs = this.camposMetadata.get(PK);

		this.camposValue.add(new CampoDinamicoValor(campoNumOs.getNuCampo(), getOrigem(), codBem, PK));
	}

	@Override
	protected void buildInjectedFields() throws Exception {
		if (this.camposDinamicosInjectors != null) {
			CampoDinamicoInject campoDinamicoInjector;
			JapeWrapper ordemServicoDAO;
			DynamicVO ordemServicoVO;

			ordemServicoDAO = JapeFactory.dao(this.ctx.getEntity());
			// The record is read once by the String code, and each injector then receives the
			// code, that record and a fresh empty parameter map.
			ordemServicoVO = ordemServicoDAO.findByPK(codBem);
			for (Iterator<CampoDinamicoInject> campoDinamicoInjectorI = this.camposDinamicosInjectors
					.iterator(); campoDinamicoInjectorI.hasNext();) {

				campoDinamicoInjector = campoDinamicoInjectorI.next();

				this.camposValue.add(campoDinamicoInjector.getCampoDinamicoInjector().injectValue(codBem, ordemServicoVO,
						new HashMap<String, Object>()));
			}
		}
	}

	public String getCodBem() {
		return codBem;
	}
}
