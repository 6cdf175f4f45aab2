/*
 * Represents one product, identified by its code, as a PecModel whose dynamic fields are filled in
 * two steps. The key field takes its field number from the metadata entry for "CODPROD". Each
 * configured injector then computes a value from the product record, which is loaded once by
 * primary key, and from the request parameters. Mobile contexts collect key/value pairs, and other
 * contexts collect field values.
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

public class PecProduto extends PecModel {

	private static final String PK = "CODPROD";
	private BigDecimal codProd;

	public PecProduto(PecContexto<PecProduto> ctx, BigDecimal codProd) {
		super(ctx);
		this.codProd = codProd;
	}

	@Override
	protected void buildPkFields() {
		// camposMetadata must hold an entry for "CODPROD", otherwise camNuFin is null and
		// getNuCampo throws a NullPointerException.
		PecCampoDinamico camNuFin = camposMetadata.get(PecProduto.PK);
		camposValue.add(new CampoDinamicoValor(camNuFin.getNuCampo(), getOrigem(), this.codProd, PecProduto.PK));
	}

	@Override
	protected void buildInjectedFields() throws Exception {
		// Page request parameters take precedence over plain request parameters, and a null map is
		// replaced by an empty one, so injectors never receive null.
		Map<String, Object> parametros = ctx.getPageRequest() == null ? ctx.getRequest().getParametros() : ctx.getPageRequest().getParametros();
		if (parametros == null) { parametros = new HashMap<>(); }

		if (this.camposDinamicosInjectors != null) {
			JapeWrapper produtoDAO = JapeFactory.dao("Produto");
			// The "Produto" row is read once per call and shared by every injector, whatever the
			// variable name suggests.
			DynamicVO pedidoVO = produtoDAO.findByPK(new Object[]{codProd});
			if (isMobile) {
				for (CampoDinamicoInject campoDinamicoInjector : this.camposDinamicosInjectors) {
					CampoDinamicoValor campoDinamicoValor = campoDinamicoInjector.getCampoDinamicoInjector().injectValue(this.codProd, pedidoVO, parametros);
					// The injected apelido serves as both the key and the label of the pair.
					this.camposValueMobile.add(new KeyValueObject(campoDinamicoValor.getApelido(), campoDinamicoValor.getValor(), campoDinamicoValor.getApelido(), null));
				}
			} else {
				for (CampoDinamicoInject campoDinamicoInjector : this.camposDinamicosInjectors) {
					this.camposValue.add(campoDinamicoInjector.getCampoDinamicoInjector().injectValue(this.codProd, pedidoVO, parametros));
				}
			}
		}
	}

	public BigDecimal getCodProd() {
		return codProd;
	}
}
