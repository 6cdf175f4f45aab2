/*
 * Model for one order's detail view. The order number comes from the NUNOTA request parameter when
 * the model is constructed. The buildPkFields and buildInjectedFields hooks then fill camposValue
 * with the key field and with any injected dynamic values.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.extensions.PecCampoDinamico;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import java.math.BigDecimal;
import java.util.HashMap;

public class PecDetalhePedido extends PecModel {

	private final static String PK = "NUNOTA";
	
	private BigDecimal nuNota;

	public PecDetalhePedido(PecContexto<PecDetalhePedido> ctx) {
		super(ctx);
		// A missing parameter leaves nuNota null, and that null is passed both to the PK field and
		// to the record lookup.
		this.nuNota = ctx.getRequest().getParameterAsBigDecimal(PK);
	}
	
	@Override
	protected void buildPkFields() {
		// Assumes camposMetadata has an entry for NUNOTA. Otherwise camNuNota is null and
		// getNuCampo throws.
		PecCampoDinamico camNuNota = camposMetadata.get(PK);
		camposValue.add(new CampoDinamicoValor(camNuNota.getNuCampo(), getOrigem(), nuNota, PK));
	}

	@Override
	protected void buildInjectedFields() throws Exception {
		// When there are no injectors, the record is not loaded at all. Otherwise the record is
		// loaded once by its key in ctx.getEntity(), and every injector gets that same VO and a
		// fresh empty parameter map.
		if(camposDinamicosInjectors != null){
			JapeWrapper pedidoDAO = JapeFactory.dao(ctx.getEntity());
            DynamicVO pedidoVO = pedidoDAO.findByPK(new Object[]{nuNota});
			for (CampoDinamicoInject campoDinamicoInjector : camposDinamicosInjectors) {
				camposValue.add(campoDinamicoInjector.getCampoDinamicoInjector().injectValue(nuNota, pedidoVO, new HashMap<String, Object>()));
			}
		}
	}

}
