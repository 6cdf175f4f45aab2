/*
 * Model for one order in a listing, keyed by NUNOTA. buildPkFields adds the key field.
 * buildInjectedFields loads the order record once and asks each dynamic-field injector for a
 * value. Results go to camposValue, or to camposValueMobile as KeyValueObject entries when
 * isMobile is set. The record is read from ctx.getEntity(), which PecPedidoAction.listar sets to
 * CabecalhoNota before delegating.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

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
import java.util.Map;

public class PecPedido extends PecModel {
	
	private final static String PK = "NUNOTA";
	
	private BigDecimal nuNota;

	public PecPedido(PecContexto<PecPedido> ctx, BigDecimal nuNota) {
		super(ctx);
		this.nuNota = nuNota;
	}
	
	@Override
	protected void buildPkFields() {
		// Assumes camposMetadata has a NUNOTA entry. Otherwise camNuNota is null and this throws.
		PecCampoDinamico camNuNota = camposMetadata.get(PK);
		camposValue.add(new CampoDinamicoValor(camNuNota.getNuCampo(), getOrigem(), nuNota, PK));
	}

	public BigDecimal getNuNota() {
		return nuNota;
	}

	@Override
	protected void buildInjectedFields() throws Exception {
		// Page requests take precedence. Parameters come from the page request when there is one,
		// otherwise from the plain request.
		Map<String, Object> requestParameters = ctx.getPageRequest() == null ? ctx.getRequest().getParametros() : ctx.getPageRequest().getParametros();

		// Replaces null with an empty map, so injectors always receive a map.
		if(requestParameters == null) requestParameters = new HashMap<String, Object>();
		if(camposDinamicosInjectors != null){
			JapeWrapper pedidoDAO = JapeFactory.dao(ctx.getEntity());
            DynamicVO pedidoVO = pedidoDAO.findByPK(new Object[]{nuNota});
			// For mobile, only each injected value's apelido and valor are kept. The apelido is
			// used both as key and as label, and the last argument is null.
			if(isMobile){
				for (CampoDinamicoInject campoDinamicoInjector : camposDinamicosInjectors) {
					CampoDinamicoValor campoDinamicoValor = campoDinamicoInjector.getCampoDinamicoInjector().injectValue(nuNota, pedidoVO, requestParameters);
					camposValueMobile.add(new KeyValueObject(campoDinamicoValor.getApelido(), campoDinamicoValor.getValor(), campoDinamicoValor.getApelido(), null));
				}
			}else{
				for (CampoDinamicoInject campoDinamicoInjector : camposDinamicosInjectors) {
					camposValue.add(campoDinamicoInjector.getCampoDinamicoInjector().injectValue(nuNota, pedidoVO, requestParameters));
				}
			}
		}
	}

}
